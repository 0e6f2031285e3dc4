package com.solvarix.healthwatcher.insights;

import android.content.Context;

import java.util.ArrayList;

import res.StringIds;

/**
 * Builds the category list once and caches it statically. Screens pass category and article
 * indices between them, so those indices depend on the order of insertion below.
 */
public abstract class InsightCatalog {
    private static ArrayList<InsightCategory> categories;

    /**
     * Only the first call uses the context to resolve strings. Later calls return the same list
     * whatever context they pass, so text stays in the language that was current on the first
     * call.
     */
    public static ArrayList<InsightCategory> getCategories(Context context) {
        if(categories != null) {
            return categories;
        }

        // The cache is assigned before it is filled. It is only read again after this call
        // returns.
        categories = new ArrayList<>();

        ArrayList<InsightCategory.Article> heartArticles = new ArrayList<>();
        // Each image name must match an asset file name exactly. It is copied into the files
        // directory under that name before loading.
        heartArticles.add(new InsightCategory.Article(
                "1_what_is_heart_rate.jpg",
                context.getString(StringIds.whatIsHeartRateTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.whatIsHeartRateBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "2_resting_heart_rate.jpg",
                context.getString(StringIds.restingHeartRateTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.restingHeartRateBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "3_heart_rate_variability_hrv.jpg",
                context.getString(StringIds.heartRateVariabilityTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.heartRateVariabilityBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "4_more_on_heart_rate_a_comprehensive_guide.jpg",
                context.getString(StringIds.heartRateGuideTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.heartRateGuideBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "5_target_heart_rate.jpg",
                context.getString(StringIds.targetHeartRateTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.targetHeartRateBody)
        ));
        heartArticles.add(new InsightCategory.Article(
                "6_heart_healthy_diet.jpg",
                context.getString(StringIds.heartHealthyDietTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.heartHealthyDietBody)
        ));

        // Category indices follow insertion order: heart rate 0, blood pressure 1, blood sugar 2,
        // health 3, cholesterol 4, diabetes 5, emergency 6. Inserting or reordering a category
        // shifts every index after it.
        categories.add(new InsightCategory(context.getString(StringIds.heartRateCategory), heartArticles));

        ArrayList<InsightCategory.Article> bloodPressureArticles = new ArrayList<>();
        bloodPressureArticles.add(new InsightCategory.Article(
                "7_blood_pressure_a_comprehensive_guide.jpg",
                context.getString(StringIds.bloodPressureGuideTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.bloodPressureGuideBody)
        ));
        bloodPressureArticles.add(new InsightCategory.Article(
                "8_understanding_the-age_blood_pressure.jpg",
                context.getString(StringIds.bloodPressureByAgeTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.bloodPressureByAgeBody)
        ));
        // The numeric prefix of a file name does not give display order. "23_..." is article index
        // 2 of the blood pressure category.
        bloodPressureArticles.add(new InsightCategory.Article(
                "23_in_depth_guide_blood_pressure.jpg",
                context.getString(StringIds.bloodPressureInDepthTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.bloodPressureInDepthBody)
        ));

        categories.add(new InsightCategory(context.getString(StringIds.bloodPressureCategory), bloodPressureArticles));

        ArrayList<InsightCategory.Article> bloodSugarArticles = new ArrayList<>();
        bloodSugarArticles.add(new InsightCategory.Article(
                "9_blood_sugar_understanding_and_managing_levels.jpg",
                context.getString(StringIds.bloodSugarLevelsTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.bloodSugarLevelsBody)
        ));
        bloodSugarArticles.add(new InsightCategory.Article(
                "10_blood_sugar_advance_topics.jpg",
                context.getString(StringIds.bloodSugarAdvancedTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.bloodSugarAdvancedBody)
        ));

        categories.add(new InsightCategory(context.getString(StringIds.bloodSugarCategory), bloodSugarArticles));

        ArrayList<InsightCategory.Article> healthArticles = new ArrayList<>();
        healthArticles.add(new InsightCategory.Article(
                "11_body_mass_index_bmi_a_measure_of_body_fat.jpg",
                context.getString(StringIds.bmiTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.bmiBody)
        ));
        healthArticles.add(new InsightCategory.Article(
                "12_hydration_importance_and_tips.jpg",
                context.getString(StringIds.hydrationTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.hydrationBody)
        ));
        healthArticles.add(new InsightCategory.Article(
                "13_physical_activity.jpg",
                context.getString(StringIds.physicalActivityTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.physicalActivityBody)
        ));

        categories.add(new InsightCategory(context.getString(StringIds.healthCategory), healthArticles));

        ArrayList<InsightCategory.Article> cholesterolArticles = new ArrayList<>();
        cholesterolArticles.add(new InsightCategory.Article(
                "14_cholesterol_understanding_and_managing_levels.jpg",
                context.getString(StringIds.cholesterolLevelsTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.cholesterolLevelsBody)
        ));
        cholesterolArticles.add(new InsightCategory.Article(
                "15_normal_cholesterol_levels_understanding_and_maintaing_healthy_levels.jpg",
                context.getString(StringIds.normalCholesterolTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.normalCholesterolBody)
        ));
        cholesterolArticles.add(new InsightCategory.Article(
                "16_high_cholesterol_causes_and_risk_factors.jpg",
                context.getString(StringIds.highCholesterolTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.highCholesterolBody)
        ));

        categories.add(new InsightCategory(context.getString(StringIds.cholesterolCategory), cholesterolArticles));

        ArrayList<InsightCategory.Article> diabetesArticles = new ArrayList<>();
        diabetesArticles.add(new InsightCategory.Article(
                "17_diabetes_comprehensive_guide.jpg",
                context.getString(StringIds.diabetesGuideTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.diabetesGuideBody)
        ));
        diabetesArticles.add(new InsightCategory.Article(
                "18_diabetes_in_depth_care_management.jpg",
                context.getString(StringIds.diabetesCareTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.diabetesCareBody)
        ));
        diabetesArticles.add(new InsightCategory.Article(
                "19_weight_managment_for_diabetes.jpg",
                context.getString(StringIds.diabetesWeightTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.diabetesWeightBody)
        ));
        diabetesArticles.add(new InsightCategory.Article(
                "20_health_screenings_for_diabetes.jpg",
                context.getString(StringIds.diabetesScreeningsTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.diabetesScreeningsBody)
        ));

        categories.add(new InsightCategory(context.getString(StringIds.diabetesCategory), diabetesArticles));

        ArrayList<InsightCategory.Article> emergencyArticles = new ArrayList<>();
        emergencyArticles.add(new InsightCategory.Article(
                "21_How_to_calm_a_racing_heart_quickly.jpg",
                context.getString(StringIds.calmRacingHeartTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.calmRacingHeartBody)
        ));
        emergencyArticles.add(new InsightCategory.Article(
                "22_first_aid_advice_for_diabetes.jpg",
                context.getString(StringIds.diabetesFirstAidTitle),
                context.getString(StringIds.articleSubtitle),
                context.getString(StringIds.diabetesFirstAidBody)
        ));

        // All 7 categories hold 23 articles in total (6, 3, 2, 3, 3, 4 and 2). Each article's
        // index is counted within its own category.
        categories.add(new InsightCategory(context.getString(StringIds.emergencyCategory), emergencyArticles));

        return categories;
    }
}
