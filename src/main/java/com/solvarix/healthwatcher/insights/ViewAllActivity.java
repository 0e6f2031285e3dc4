/*
 * Lists every article of one category. onCreate reads the category index from the "position"
 * extra, fetches the cached catalog and shows the category name as the screen title. It then
 * attaches an ArticleAdapter over that category's article list, and the adapter opens the detail
 * screen when a row is tapped.
 */
package com.solvarix.healthwatcher.insights;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.solvarix.healthwatcher.R;

public class ViewAllActivity extends androidx.appcompat.app.AppCompatActivity {
    ImageView backButton;
    RecyclerView recyclerView;
    TextView titleView;
    int categoryIndex;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_all);

        backButton = findViewById(R.id.backButton);
        recyclerView = findViewById(R.id.recyclerView);
        titleView = findViewById(R.id.titleText);

        /* Setup click handlers */
        backButton.setOnClickListener(this::onBackClicked);

        // A missing extra falls back to 0, the first category in the catalog.
        categoryIndex = getIntent().getIntExtra("position", 0);

        ArrayList<InsightCategory> insightCategories = InsightCatalog.getCategories(this);
        // An index outside the seven built categories throws IndexOutOfBoundsException here,
        // before any content is shown.
        InsightCategory category = insightCategories.get(categoryIndex);
        titleView.setText(category.getName());

        // categoryIndex is passed so each row can forward it to the detail screen; the 1 and 0
        // fill the adapter's layoutMode and extraFlag parameters.
        ArticleAdapter articleAdapter = new ArticleAdapter(this, category.getArticles(), categoryIndex, 1, 0);
        recyclerView.setAdapter(articleAdapter);
    }
}
