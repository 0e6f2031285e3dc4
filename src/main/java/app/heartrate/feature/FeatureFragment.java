/*
 * Builds the Feature tab from the catalog's category list. For each category it inflates a row
 * holding the name, a RecyclerView of its articles and a view-all link, and appends the rows in
 * list order. It then wires two buttons that open the measurement start screen and the about
 * screen. The view-all link hands on only the category's index, as "position".
 */
package app.heartrate.feature;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvarix.healthwatcher.activity.AboutApp;
import com.solvarix.healthwatcher.activity.StartVitalSigns;
import com.solvarix.healthwatcher.insights.ArticleAdapter;
import com.solvarix.healthwatcher.insights.InsightCatalog;
import com.solvarix.healthwatcher.insights.InsightCategory;
import com.solvarix.healthwatcher.insights.ViewAllActivity;

import java.util.ArrayList;

import com.solvarix.healthwatcher.R;

/**
 * The Feature tab: every InsightCatalog category with its articles and a "view all", and the
 * entries to the vital-signs measurements and the about screen.
 */
public class FeatureFragment extends Fragment {

    /**
     * Takes no arguments; everything shown is rebuilt in onCreateView.
     */
    public static FeatureFragment newInstance() {
        return new FeatureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feature, container, false);
        LinearLayout list = v.findViewById(R.id.categoryList);
        // An empty list adds no rows, while the two buttons below still work.
        ArrayList<InsightCategory> categories = InsightCatalog.getCategories(getActivity());
        for (int i = 0; i < categories.size(); i++) {
            // A final copy of the index for the lambda, so each row keeps its own value; the third
            // row always sends 2.
            final int position = i;
            // Inflated with attachToRoot false so it gets the list's layout params, then added
            // explicitly once it has been filled.
            View row = inflater.inflate(R.layout.item_category, list, false);
            ((TextView) row.findViewById(R.id.categoryName)).setText(categories.get(i).getName());
            ((RecyclerView) row.findViewById(R.id.categoryArticles)).setAdapter(
                    new ArticleAdapter(getActivity(), categories.get(i).getArticles(), position, 0, 0));
            // getActivity() is read when the link is clicked, not when the row is built.
            row.findViewById(R.id.viewAll).setOnClickListener(view ->
                    startActivity(new Intent(getActivity(), ViewAllActivity.class).putExtra("position", position)));
            list.addView(row);
        }
        v.findViewById(R.id.btn_vital_signs).setOnClickListener(view ->
                startActivity(new Intent(getActivity(), StartVitalSigns.class)));
        v.findViewById(R.id.btn_about).setOnClickListener(view ->
                startActivity(new Intent(getActivity(), AboutApp.class)));
        return v;
    }
}
