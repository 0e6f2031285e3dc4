/*
 * Builds the fixed list of insight categories and their articles from string resources and asset
 * image names, and caches it in a static field. The first call resolves every string with the
 * context it is given. Each later call returns the same list object and ignores its context
 * argument, so strings stay in the language of that first call. The order of categories gives the
 * category index used by ViewAllActivity and ArticleAdapter. The order of articles inside each
 * list gives the article position sent to HeartContentDetailActivity.
 */
package com.solvarix.healthwatcher.insights;

import android.content.Context;

import java.util.ArrayList;

import com.solvarix.healthwatcher.R;

public abstract class InsightCatalog {
    /**
     * Null until the first getCategories call; after that, every caller shares this one mutable
     * list and the article lists inside it.
     */
    private static ArrayList<InsightCategory> categories;

    /**
     * Returns the cached list when one exists; otherwise it builds seven categories in a fixed
     * order, stores them and returns them.
     */
    public static ArrayList<InsightCategory> getCategories(Context context) {
        if(categories != null) {
            return categories;
        }

        // The field is assigned before it is filled, so the null check above only triggers a build
        // while the field is still null.
        categories = new ArrayList<>();

        // Category index 0; its six articles take positions 0 through 5 in the order they are
        // added.
        ArrayList<InsightCategory.Article> heartArticles = new ArrayList<>();
        // The first argument is an asset file name at the root of the assets folder, copied by
        // that exact name into internal storage; every article uses the shared articleSubtitle
        // string.
        heartArticles.add(new InsightCategory.Article(
                "1_what_is_heart_rate.jpg",
                context.getString(R.string.whatIsHeartRateTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.whatIsHeartRateBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "2_resting_heart_rate.jpg",
                context.getString(R.string.restingHeartRateTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.restingHeartRateBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "3_heart_rate_variability_hrv.jpg",
                context.getString(R.string.heartRateVariabilityTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.heartRateVariabilityBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "4_more_on_heart_rate_a_comprehensive_guide.jpg",
                context.getString(R.string.heartRateGuideTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.heartRateGuideBody)
        ));
        // Position 4 in category 0, so opening it sends position 4 and positionOfList 0 to the
        // detail screen.
        heartArticles.add(new InsightCategory.Article(
                "5_target_heart_rate.jpg",
                context.getString(R.string.targetHeartRateTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.targetHeartRateBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "6_heart_healthy_diet.jpg",
                context.getString(R.string.heartHealthyDietTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.heartHealthyDietBody)
        ));

        // The category name comes from a string resource; the list is stored as is, not copied.
        categories.add(new InsightCategory(context.getString(R.string.heartRateCategory), heartArticles));

        // Category index 1, with three articles.
        ArrayList<InsightCategory.Article> bloodPressureArticles = new ArrayList<>();
        bloodPressureArticles.add(new InsightCategory.Article(
                "7_blood_pressure_a_comprehensive_guide.jpg",
                context.getString(R.string.bloodPressureGuideTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.bloodPressureGuideBody)
        ));
        bloodPressureArticles.add(new InsightCategory.Article(
                "8_understanding_the-age_blood_pressure.jpg",
                context.getString(R.string.bloodPressureByAgeTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.bloodPressureByAgeBody)
        ));
        // The "23_" prefix does not set the order: this article sits at position 2 of category 1
        // because it is added third, after the "7_" and "8_" entries.
        bloodPressureArticles.add(new InsightCategory.Article(
                "23_in_depth_guide_blood_pressure.jpg",
                context.getString(R.string.bloodPressureInDepthTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.bloodPressureInDepthBody)
        ));

        // Added second, so a ViewAllActivity started with position 1 shows this category.
        categories.add(new InsightCategory(context.getString(R.string.bloodPressureCategory), bloodPressureArticles));

        // Category index 2, with two articles at positions 0 and 1.
        ArrayList<InsightCategory.Article> bloodSugarArticles = new ArrayList<>();
        bloodSugarArticles.add(new InsightCategory.Article(
                "9_blood_sugar_understanding_and_managing_levels.jpg",
                context.getString(R.string.bloodSugarLevelsTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.bloodSugarLevelsBody)
        ));
        bloodSugarArticles.add(new InsightCategory.Article(
                "10_blood_sugar_advance_topics.jpg",
                context.getString(R.string.bloodSugarAdvancedTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.bloodSugarAdvancedBody)
        ));

        categories.add(new InsightCategory(context.getString(R.string.bloodSugarCategory), bloodSugarArticles));

        // Category index 3, with three articles.
        ArrayList<InsightCategory.Article> healthArticles = new ArrayList<>();
        healthArticles.add(new InsightCategory.Article(
                "11_body_mass_index_bmi_a_measure_of_body_fat.jpg",
                context.getString(R.string.bmiTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.bmiBody)
        ));
        healthArticles.add(new InsightCategory.Article(
                "12_hydration_importance_and_tips.jpg",
                context.getString(R.string.hydrationTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.hydrationBody)
        ));
        healthArticles.add(new InsightCategory.Article(
                "13_physical_activity.jpg",
                context.getString(R.string.physicalActivityTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.physicalActivityBody)
        ));

        categories.add(new InsightCategory(context.getString(R.string.healthCategory), healthArticles));

        // Category index 4, with three articles.
        ArrayList<InsightCategory.Article> cholesterolArticles = new ArrayList<>();
        cholesterolArticles.add(new InsightCategory.Article(
                "14_cholesterol_understanding_and_managing_levels.jpg",
                context.getString(R.string.cholesterolLevelsTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.cholesterolLevelsBody)
        ));
        cholesterolArticles.add(new InsightCategory.Article(
                "15_normal_cholesterol_levels_understanding_and_maintaing_healthy_levels.jpg",
                context.getString(R.string.normalCholesterolTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.normalCholesterolBody)
        ));
        cholesterolArticles.add(new InsightCategory.Article(
                "16_high_cholesterol_causes_and_risk_factors.jpg",
                context.getString(R.string.highCholesterolTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.highCholesterolBody)
        ));

        categories.add(new InsightCategory(context.getString(R.string.cholesterolCategory), cholesterolArticles));

        // Category index 5, with four articles at positions 0 through 3.
        ArrayList<InsightCategory.Article> diabetesArticles = new ArrayList<>();
        diabetesArticles.add(new InsightCategory.Article(
                "17_diabetes_comprehensive_guide.jpg",
                context.getString(R.string.diabetesGuideTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.diabetesGuideBody)
        ));
        diabetesArticles.add(new InsightCategory.Article(
                "18_diabetes_in_depth_care_management.jpg",
                context.getString(R.string.diabetesCareTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.diabetesCareBody)
        ));
        diabetesArticles.add(new InsightCategory.Article(
                "19_weight_managment_for_diabetes.jpg",
                context.getString(R.string.diabetesWeightTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.diabetesWeightBody)
        ));
        diabetesArticles.add(new InsightCategory.Article(
                "20_health_screenings_for_diabetes.jpg",
                context.getString(R.string.diabetesScreeningsTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.diabetesScreeningsBody)
        ));

        categories.add(new InsightCategory(context.getString(R.string.diabetesCategory), diabetesArticles));

        // Category index 6, the last one; the finished catalog holds seven categories and
        // twenty-three articles.
        ArrayList<InsightCategory.Article> emergencyArticles = new ArrayList<>();
        emergencyArticles.add(new InsightCategory.Article(
                "21_How_to_calm_a_racing_heart_quickly.jpg",
                context.getString(R.string.calmRacingHeartTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.calmRacingHeartBody)
        ));
        emergencyArticles.add(new InsightCategory.Article(
                "22_first_aid_advice_for_diabetes.jpg",
                context.getString(R.string.diabetesFirstAidTitle),
                context.getString(R.string.articleSubtitle),
                context.getString(R.string.diabetesFirstAidBody)
        ));

        categories.add(new InsightCategory(context.getString(R.string.emergencyCategory), emergencyArticles));

        // The same list object is returned on this call and all later calls.
        return categories;
    }
}
