/*
 * Shows one article on a full screen: the header image, title, subtitle and an HTML-rendered body.
 * onCreate reads the category index and article index from the launching intent and fetches the
 * cached catalog from InsightCatalog. It then picks the article and copies its image asset into
 * internal storage so Glide can load it as a file. The back button uses the activity's default
 * back handling.
 */
package com.solvarix.healthwatcher.insights;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.solvarix.healthwatcher.R;

public class HeartContentDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    ImageView headerImage;
    ImageView backButton;
    TextView titleHeading;
    TextView titleSubtitle;
    TextView articleContent;

    /**
     * Holds the selected category's article list, which is the same list object kept in the
     * catalog cache.
     */
    private ArrayList<InsightCategory.Article> articles = null;

    /**
     * Same copy as in ArticleAdapter: it overwrites the file of the same name under getFilesDir
     * and returns null on any IOException.
     */
    private File copyAssetToFile(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        File destFile = new File(context.getFilesDir(), assetName);
        try (InputStream inputStream = assetManager.open(assetName);
             OutputStream outputStream = new FileOutputStream(destFile)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return destFile;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the header
        // image can draw under the system bars; it is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_heart_content_detail);

        headerImage = findViewById(R.id.headerImage);
        backButton = findViewById(R.id.detailBackButton);
        titleHeading = findViewById(R.id.titleHeading);
        titleSubtitle = findViewById(R.id.subtitleText);
        articleContent = findViewById(R.id.articleContent);

        // Both default to 0, so a missing extra shows the first category or its first article; an
        // index past the end of a list throws IndexOutOfBoundsException from get.
        int position = getIntent().getIntExtra("position", 0);
        int positionOfList = getIntent().getIntExtra("positionOfList", 0);

        ArrayList<InsightCategory> categories = InsightCatalog.getCategories(this);
        articles = categories.get(positionOfList).getArticles();

        Context imageViewContext = headerImage.getContext();
        Glide.with(this).load(copyAssetToFile(imageViewContext, articles.get(position).getImageFileName())).into(headerImage);
        titleHeading.setText(articles.get(position).getTitle());
        titleSubtitle.setText(articles.get(position).getSubtitle());
        // The body string is parsed as HTML, so markup in the string resource renders as styled
        // text instead of literal tags.
        articleContent.setText(Html.fromHtml(articles.get(position).getBody()));

        /* Setup click handlers */
        backButton.setOnClickListener(this::onBackClicked);
    }
}
