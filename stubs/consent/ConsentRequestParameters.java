// Stand-in for a consent service's request parameters.
package consent;

public class ConsentRequestParameters {
    private final boolean underAgeOfConsent;

    private ConsentRequestParameters(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static class ConsentRequestParametersBuilder {
        private boolean underAgeOfConsent;

        public ConsentRequestParametersBuilder setUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAgeOfConsent);
        }
    }
}
