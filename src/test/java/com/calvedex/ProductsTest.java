/*
 * Exercises the products catalogue against a stub backend started per test on a private copy of
 * its data: category grid, product list, product pager, full-screen image and the category cache.
 * The navigation helpers build on each other. openProducts taps the drawer row, openCategory taps
 * a category in that grid, and openProduct taps a product in category 1 and returns the visible
 * pager page. Lists and pages are read from the fragment in content_frame, and waits go through
 * Host.idleUntil with a 10 s limit.
 */
package com.calvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvedex.making.adapter.AdapterFullScreenImageAdapter;
import com.calvedex.making.fragment.FragmentFullScreenViewActivity;
import com.calvedex.model.ProductDetails;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Holds the copied stub data so a test can edit products.json without touching the shared stub
     * files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;
    private Path products;

    @Before
    public void setUp() throws Exception {
        // Copies every stub data file, keeps the path of products.json for the cache test, and
        // links the images directory into the same root so image requests still resolve.
        Path data = folder.newFolder("data").toPath();
        for (File file : new File("stubs/backend/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        products = data.resolve("products.json");
        Files.createSymbolicLink(folder.getRoot().toPath().resolve("images"), Paths.get("stubs/backend/images").toAbsolutePath());
        // The backend.data property points the stub at the copy only around startBackend and is
        // cleared right after.
        System.setProperty("backend.data", folder.getRoot().getPath());
        server = Host.startBackend(0);
        System.clearProperty("backend.data");
    }

    @After
    public void tearDown() {
        // This class starts its own server instead of using the TestHost.Backend rule, so it must
        // stop it here.
        server.stop();
    }

    /** Products in the drawer shows the categories of get_category_product_details with their images. */
    @Test
    public void productsShowsTheCategories() {
        Activity home = Host.launch();
        RecyclerView grid = openProducts(home);
        assertEquals("Products", ((TextView) home.findViewById(R.id.tv_logo)).getText().toString());
        // Categories are read from the visible rows in order; images of the first and third rows
        // must load, and exactly one get_category_product_details call is expected.
        assertEquals(Arrays.asList("Seeds", "Fertilizers", "Crop Protection"), texts(grid, R.id.tv_category_name));
        assertTrue(Host.idleUntil(() -> loaded(image(grid, 0)) && loaded(image(grid, 2)), 10000));
        assertEquals(1, server.calls("get_category_product_details").size());
    }

    /** Tapping a category lists its products with name, short details and image, a blank image as noimage. */
    @Test
    public void categoryShowsItsProducts() {
        Activity home = Host.launch();
        // Category 1 is Fertilizers; its third product has a blank image name, so that row keeps
        // the noimage placeholder.
        RecyclerView list = openCategory(home, 1);
        assertEquals("Fertilizers", ((TextView) home.findViewById(R.id.tv_logo)).getText().toString());
        assertEquals(Arrays.asList("Root Boost", "NPK 19-19-19", "Calcium Nitrate"), texts(list, R.id.tv_product_name));
        assertEquals("Humic granules for strong roots.", texts(list, R.id.tv_short_details).get(0));
        assertTrue(Host.idleUntil(() -> loaded(image(list, 0)), 10000));
        assertEquals(R.mipmap.noimage, shadowOf(image(list, 2).getDrawable()).getCreatedFromResId());
    }

    /** Tapping a product opens the pager at that product: its name, its image and its HTML contents, a '%' in them kept. */
    @Test
    public void productShowsItsDetails() {
        Activity home = Host.launch();
        View page = openProduct(home, 1);
        assertEquals("NPK 19-19-19", ((TextView) page.findViewById(R.id.tv_product_name)).getText().toString());
        assertTrue(Host.idleUntil(() -> loaded(page.findViewById(R.id.imgDisplay)), 10000));
        WebView contents = page.findViewById(R.id.webViewProductDetails);
        String html = shadowOf(contents).getLastLoadDataWithBaseURL().data;
        // Only the start and end of the HTML are checked; the trailing 19% shows that a '%'
        // reaches the WebView unchanged.
        assertTrue(html.startsWith("<p><b>NPK 19-19-19</b> is a fully") && html.endsWith("<li>K 19%</li></ul>"));
    }

    /** Tapping the image on a product page shows that product's image alone. */
    @Test
    public void productImageOpensFullScreen() {
        Activity home = Host.launch();
        openProduct(home, 0).findViewById(R.id.imgDisplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the image puts FragmentFullScreenViewActivity on top, and its own imgDisplay
        // must load.
        assertTrue(top(home) instanceof FragmentFullScreenViewActivity);
        assertTrue(Host.idleUntil(() -> loaded(top(home).getView().findViewById(R.id.imgDisplay)), 10000));
    }

    /** AdapterFullScreenImageAdapter gives each product an image page whose close finishes the activity. */
    @Test
    public void fullScreenImagePageClosesTheActivity() {
        Activity home = Host.launch();
        ArrayList<ProductDetails> list = new ArrayList<>(Arrays.asList(
                new ProductDetails("1", "Hybrid Maize KD-21", "hybrid_maize.png", "", "", ""),
                new ProductDetails("3", "Root Boost", "root boost.png", "", "", "")));
        // The adapter is built directly with start position 1 and page 1 instantiated into a bare
        // ViewPager; the close button on that page finishes the host activity.
        AdapterFullScreenImageAdapter adapter = new AdapterFullScreenImageAdapter(home, list, 1);
        ViewPager pager = new ViewPager(home);
        View page = (View) adapter.instantiateItem(pager, 1);
        assertEquals(2, adapter.getCount());
        assertTrue(Host.idleUntil(() -> loaded(page.findViewById(R.id.imgDisplay)), 10000));
        page.findViewById(R.id.btnClose).performClick();
        assertTrue(home.isFinishing());
    }

    /** A categories reply that comes after the screen is gone, as after a rotation, is dropped; the next visit fetches again. */
    @Test
    public void categoriesReplyAfterScreenIsGoneIsDropped() {
        Activity home = Host.launch();
        // The click and pending transactions run so the loading dialog exists, then the screen is
        // popped before the reply arrives. The dialog must close, and a fresh visit must fetch
        // again, giving two calls.
        home.findViewById(R.id.tr_products).performClick();
        home.getFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        home.getFragmentManager().popBackStackImmediate();
        assertTrue(Host.idleUntil(() -> !loading.isShowing(), 10000));
        assertEquals(Arrays.asList("Seeds", "Fertilizers", "Crop Protection"), texts(openProducts(home), R.id.tv_category_name));
        assertEquals(2, server.calls("get_category_product_details").size());
    }

    /** A settled visit shows the prefs cache, not the backend; a changed stamp makes the next visit fetch again. */
    @Test
    public void categoriesAreCachedUntilTheStampChanges() throws Exception {
        Activity home = Host.launch();
        openProducts(home);
        // The first visit stores productUpdatedDate once the reply is handled; the second settles
        // with isGetProduct false, and the call count at that point is the baseline.
        Host.idleUntil(() -> !prefs().getString("productUpdatedDate", "").isEmpty(), 10000);
        openProducts(home);
        Host.idleUntil(() -> !prefs().getBoolean("isGetProduct", true), 10000);
        int fetches = server.calls("get_category_product_details").size();

        // Renaming Seeds in the copied data changes what the backend serves. The next visit still
        // shows the cached Seeds and only sets isGetProduct true, with no new
        // get_category_product_details call; the visit after that fetches once and shows the new
        // name.
        Files.writeString(products, Files.readString(products).replace("\"Seeds\"", "\"Seeds and Plants\""));
        assertEquals("Seeds", texts(openProducts(home), R.id.tv_category_name).get(0));
        assertTrue(Host.idleUntil(() -> prefs().getBoolean("isGetProduct", false), 10000));
        assertEquals(fetches, server.calls("get_category_product_details").size());

        assertEquals("Seeds and Plants", texts(openProducts(home), R.id.tv_category_name).get(0));
        assertEquals(fetches + 1, server.calls("get_category_product_details").size());
    }

    private RecyclerView openProducts(Activity home) {
        TestHost.tap(home, R.id.tr_products);
        return shown(home, R.id.rv_category);
    }

    private RecyclerView openCategory(Activity home, int row) {
        openProducts(home).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(home, R.id.rv_product);
    }

    /**
     * Returns the pager child whose left edge equals the pager's scroll offset, which is the page
     * on screen, since neighbouring pages are also children; null if none matches.
     */
    private View openProduct(Activity home, int row) {
        openCategory(home, 1).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = top(home).getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("KRISHIDOOT", 0);
    }

    /**
     * Waits up to 10 s for the list in the top fragment to have child views, then looks it up
     * again; after a timeout it may be empty or null and the caller's assertion fails.
     */
    private static RecyclerView shown(Activity home, int id) {
        Host.idleUntil(() -> {
            RecyclerView list = top(home).getView().findViewById(id);
            return list != null && list.getChildCount() > 0;
        }, 10000);
        return top(home).getView().findViewById(id);
    }

    private static Fragment top(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads only bound child views, so for a long list just the rows laid out are returned.
     */
    private static ArrayList<String> texts(RecyclerView list, int id) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static ImageView image(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.iv_product);
    }

    /**
     * Advances the looper 50 ms on each poll so image loading can progress, and counts an image
     * loaded only when it has a drawable not made from the noimage placeholder.
     */
    private static boolean loaded(ImageView image) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.noimage;
    }
}
