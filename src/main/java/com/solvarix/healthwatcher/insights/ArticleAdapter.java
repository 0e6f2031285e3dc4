/*
 * Shows the articles of one catalog category as RecyclerView rows and opens the detail screen when
 * a row is tapped. Each bind sets the subtitle and title text, copies the article's image from the
 * app assets into internal storage, and hands that file to Glide for the thumbnail. A tap sends
 * the row's article index and this adapter's category index to HeartContentDetailActivity. That
 * activity looks the article up again in the cached InsightCatalog list, so both indexes must
 * follow the catalog's order.
 */
package com.solvarix.healthwatcher.insights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.solvarix.healthwatcher.R;

public class ArticleAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, which for
     * ViewAllActivity is the list held by the catalog cache.
     */
    ArrayList<InsightCategory.Article> articles = new ArrayList<>();
    Activity activity;
    LayoutInflater inflater;
    int extraFlag;
    int layoutMode;
    /**
     * Index of this adapter's category in InsightCatalog.getCategories, forwarded unchanged to the
     * detail screen as "positionOfList".
     */
    int categoryIndex;

    public ArticleAdapter(Activity activity, ArrayList<InsightCategory.Article> articles, int categoryIndex, int layoutMode, int extraFlag) {
        this.activity = activity;
        this.articles = articles;
        this.categoryIndex = categoryIndex;
        this.layoutMode = layoutMode;
        this.inflater = LayoutInflater.from(activity);
        this.extraFlag = extraFlag;
    }

    /**
     * The extra keys "position" and "positionOfList" must match the keys
     * HeartContentDetailActivity reads, or it falls back to index 0 for the missing one.
     */
    private void openArticle(int position, View sender) {
        Intent detailIntent = new Intent(activity, HeartContentDetailActivity.class);
        detailIntent.putExtra("position", position);
        detailIntent.putExtra("positionOfList", categoryIndex);
        activity.startActivity(detailIntent);
    }

    /**
     * Writes the asset to a file of the same name under getFilesDir, overwriting any earlier copy,
     * and returns that file. On any IOException it returns null, and Glide is then given null.
     */
    private File copyAssetToFile(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        File destFile = new File(context.getFilesDir(), assetName);
        try (InputStream inputStream = assetManager.open(assetName);
             OutputStream outputStream = new FileOutputStream(destFile)) {

            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only length bytes
            // are written because the last read can fill less than the whole buffer.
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

    public void bindArticle(@NonNull ArticleViewHolder holder, int position) {
        // The article index comes from holder.getAdapterPosition(), not from the position argument. The click
        // handler below reuses that same index.
        int insightIndex = holder.getAdapterPosition();

        holder.subtitleView.setText(articles.get(insightIndex).getSubtitle());
        holder.titleView.setText(articles.get(insightIndex).getTitle() + "\n");

        Context imageViewContext = holder.thumbnailView.getContext();
        // The copy runs again on every bind, so scrolling back to a row rewrites its image file
        // before Glide loads it.
        Glide.with(activity).load(copyAssetToFile(imageViewContext, articles.get(insightIndex).getImageFileName())).into(holder.thumbnailView);

        // The lambda captures insightIndex as it was at bind time; a rebind sets a new listener
        // with the new index.
        holder.itemView.setOnClickListener((view) -> {
            openArticle(insightIndex, view);
        });
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = layoutInflater.inflate(R.layout.article_item, parent, false);

        return new ArticleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ArticleViewHolder.
        bindArticle((ArticleViewHolder)holder, position);
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView subtitleView;
        TextView titleView;
        ImageView thumbnailView;

        ArticleViewHolder(@NonNull View itemView) {
            super(itemView);

            subtitleView = itemView.findViewById(R.id.subtitleText);
            titleView = itemView.findViewById(R.id.titleText);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
        }
    }
}
