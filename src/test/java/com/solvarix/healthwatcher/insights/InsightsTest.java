/*
 * Drives the insights screens under Robolectric. The Feature tab of HeartMainActivity lists the
 * catalog categories, View all opens ViewAllActivity for one category, and a row there opens
 * HeartContentDetailActivity with its title, subtitle, body and header image. Before each test
 * Glide is rebuilt so its source, disk-cache and animation work runs on a direct executor, which
 * lets images load during a main-looper idle instead of on background threads. Glide is torn down
 * again after each test. The second test walks InsightCatalog by index, passing the category index
 * as positionOfList and the article index as position, so that every article is opened.
 */
package com.solvarix.healthwatcher.insights;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.common.util.concurrent.MoreExecutors;
import com.solvarix.healthwatcher.HeartMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.ExecutorService;

import com.solvarix.healthwatcher.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {

    /** Glide decodes on the calling thread, so an image is ready once the main looper is idle. */
    @Before
    public void glideOnTheMainThread() {
        // GlideExecutor's ExecutorService constructor is called through reflection. A direct
        // executor service runs each submitted task on the submitting thread before the submit
        // call returns.
        GlideExecutor now = ReflectionHelpers.callConstructor(GlideExecutor.class,
                ClassParameter.from(ExecutorService.class, MoreExecutors.newDirectExecutorService()));
        // Glide is a process-wide singleton. Tearing down any earlier instance before init keeps a
        // previously built Glide, from the app or from another test, from staying in use.
        Glide.tearDown();
        Glide.init(RuntimeEnvironment.getApplication(),
                new GlideBuilder().setSourceExecutor(now).setDiskCacheExecutor(now).setAnimationExecutor(now));
    }

    @After
    public void glideDefault() {
        // Drops the direct-executor instance, so a later test in the same process builds Glide
        // again with its defaults.
        Glide.tearDown();
    }

    /**
     * A missing id or a view that is not a TextView throws here, so the test fails with an
     * exception rather than an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static HeartContentDetailActivity open(Intent intent) {
        // setup creates, starts and resumes the activity. The looper is then drained so queued
        // work, including Glide's posted image loads, finishes before the caller inspects the
        // header image.
        HeartContentDetailActivity article = Robolectric.buildActivity(HeartContentDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return article;
    }

    // The Feature tab lists the categories and their articles -> View all -> one category -> the article with image and body
    @Test
    public void featureTabViewAllAndArticle() {
        // The notification permission is granted up front, so it already counts as held when
        // HeartMainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        HeartMainActivity main = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        main.findViewById(R.id.navFeature).performClick();
        // Idling after the tab click lets the category list and its nested RecyclerViews finish
        // building before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.categoryList);
        // There are seven categories in this order, matched to list children by position, so the
        // list must hold exactly one child per category.
        String[] names = {"Heart rate", "Blood pressure", "Blood sugar", "Health", "Cholesterol", "Diabetes", "Emergency"};
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.categoryName));
        }
        RecyclerView heartArticles = list.getChildAt(0).findViewById(R.id.categoryArticles);
        // The adapter count is checked rather than getChildCount, because a RecyclerView attaches
        // only the rows that fit, which can be fewer than six.
        assertEquals(6, heartArticles.getAdapter().getItemCount());
        View first = heartArticles.getChildAt(0);
        // The list title keeps a trailing newline, while the detail heading checked later has
        // none.
        assertEquals("What is heart rate?\n", text(first, R.id.titleText));
        assertEquals("Health guide", text(first, R.id.subtitleText));
        // A non-null thumbnail shows that the image load completed during the idle above.
        assertNotNull(((ImageView) first.findViewById(R.id.thumbnail)).getDrawable());

        list.getChildAt(1).findViewById(R.id.viewAll).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // ViewAllActivity from that intent itself.
        Intent viewAll = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAllActivity.class.getName(), viewAll.getComponent().getClassName());
        ViewAllActivity category = Robolectric.buildActivity(ViewAllActivity.class, viewAll).setup().get();
        assertEquals("Blood pressure", text(category.getWindow().getDecorView(), R.id.titleText));
        RecyclerView rows = category.findViewById(R.id.recyclerView);
        // Blood pressure has three rows, and the third (index 2) is the one opened next.
        assertEquals(3, rows.getChildCount());
        assertEquals("Blood pressure in depth\n", text(rows.getChildAt(2), R.id.titleText));

        rows.getChildAt(2).performClick();
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(HeartContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        HeartContentDetailActivity article = open(detail);
        View root = article.getWindow().getDecorView();
        assertEquals("Blood pressure in depth", text(root, R.id.titleHeading));
        assertEquals("Health guide", text(root, R.id.subtitleText));
        assertTrue(text(root, R.id.articleContent).startsWith("High blood pressure often has no symptoms."));
        // The type is checked, not just non-null, so a header drawable of any other kind fails the
        // test.
        assertTrue(((ImageView) article.findViewById(R.id.headerImage)).getDrawable() instanceof BitmapDrawable);
    }

    // Every catalog article, found by its category and article index, opens with its title and its asset image
    @Test
    public void everyArticleOpensWithItsImage() {
        List<InsightCategory> categories = InsightCatalog.getCategories(RuntimeEnvironment.getApplication());
        int count = 0;
        for (int c = 0; c < categories.size(); c++) {
            List<InsightCategory.Article> articles = categories.get(c).getArticles();
            // count advances in the inner loop's update, so it totals articles across all
            // categories.
            for (int a = 0; a < articles.size(); a++, count++) {
                HeartContentDetailActivity article = open(new Intent(RuntimeEnvironment.getApplication(), HeartContentDetailActivity.class)
                        .putExtra("positionOfList", c).putExtra("position", a));
                String name = articles.get(a).getImageFileName();
                // The image file name is used as the assertion message, so a failure names the
                // article that broke.
                assertEquals(name, articles.get(a).getTitle(), text(article.getWindow().getDecorView(), R.id.titleHeading));
                assertNotNull(name, ((ImageView) article.findViewById(R.id.headerImage)).getDrawable());
            }
        }
        // There are 23 articles in the whole catalog, including the 6 in Heart rate and 3 in Blood
        // pressure checked in the first test.
        assertEquals(23, count);
    }
}
