/*
 * Shared helpers for the cart, order and payment tests under Robolectric, in four groups: waits
 * built on CoralTestCase's waitForClock (settle, next, call, openCart); depth-first searches of a
 * view tree (textsOf, withText, row, edit); accessors for the latest dialog and toast; and setup
 * that drives the app's own Retrofit API. call turns an asynchronous Callback request into a plain
 * return value, and addAddress, addToCart and placeOrder are built on it. api() and userId() read
 * the application's client and user, so a test must sign in before using any of the setup helpers.
 */
package com.bellelin.coral.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.api.CoralApiFactory;
import com.bellelin.coral.model.CoralAddAddress;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralPlaceOrder;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.unionpay.uppay.PayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Helpers of the cart, order and payment tests: a tall screen so lists show their rows, and waits that let frames run. */
@Config(qualifiers = "h2000dp")
public abstract class ShopTestCase extends CoralTestCase {


    /** Lets a second of main-looper time and some real time (loaders, replies) pass. */
    static void settle() {
        // Each of the ten rounds hands waitForClock an always-true condition and then sleeps 30
        // ms, so background threads get about 300 ms of wall time in between looper turns.
        for (int i = 0; i < 10; i++) {
            waitForClock(() -> true);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity of that class that the screen started (plain or for a result). */
    static IntentForResult next(Activity from, Class<?> cls) {
        // A one-slot array, because the lambda below can only capture effectively final locals.
        IntentForResult[] hit = new IntentForResult[1];
        waitForClock(() -> {
            IntentForResult r;
            // This drains the queue of started activities. Intents for other classes are taken off
            // and dropped, so a later next() or getNextStartedActivity() will no longer see them.
            while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = r;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    /** Lets the UnionPay stand-in answer the screen that started it. */
    static void unionPayAnswers(Activity payer) {
        IntentForResult r = next(payer, PayActivity.class);
        // setup() runs the whole start of the plugin's lifecycle, so the result code and intent
        // read next are whatever it set during that start.
        Activity plugin = open(PayActivity.class, r.intent);
        // The plugin's result is handed back to payer with the very intent that started it, so
        // payer's onActivityResult sees the request code it used.
        shadowOf(payer).receiveResult(r.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<String> dialogTexts() {
        // The latest dialog may already be dismissed; its texts come from its window's decor view
        // either way.
        return textsOf(dialog().getWindow().getDecorView());
    }

    /**
     * The cast fails with a ClassCastException when the latest dialog is not an AlertDialog.
     */
    static void positive() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, and empty texts
        // are left out. Buttons and EditTexts count, since they are TextViews. Order is
        // depth-first, with a parent before its children.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The visible view under root that shows the text (a list row, a dialog entry). */
    static View withText(View root, String text) {
        // The whole text must match exactly. The first match in depth-first order wins, and the
        // result is null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View hit = withText(((ViewGroup) root).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The list row (direct child of the list) that shows the text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are looked at, and a ListView holds only the rows it has laid out,
        // which is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static EditText edit(View v) {
        // Finds the first EditText in depth-first order, or null.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** The signed-in app's own Api classes, for setting up what earlier screens would have done. */
    static CoralApiFactory api() {
        return CoralApplication.get(RuntimeEnvironment.getApplication()).getCoralClient().getCoralApiFactory();
    }

    static String userId() {
        // This reads the user object held by the application, so it depends on a user having been
        // signed in.
        return CoralApplication.get(RuntimeEnvironment.getApplication()).getCoralUser().user.userId;
    }

    static <T> T call(java.util.function.Consumer<Callback<T>> request) {
        // box takes either the body or the RetrofitError, and the wait ends on whichever comes
        // first. A success with a null body leaves box empty, so the wait does not end on it. A
        // failure is returned in place of T: callers that keep the result, such as placeOrder,
        // then get a ClassCastException where they assign it, while addAddress and addToCart drop
        // the result and go on.
        Object[] box = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                box[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                box[0] = error;
            }
        });
        waitForClock(() -> box[0] != null);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    static void addAddress(String name, String phone) {
        // Street, postcode, city and district are fixed; only the name and phone vary.
        ShopTestCase.<CoralAddAddress>call(cb -> api().getUserApi().addAddress(userId(), name, phone, "解放碑88号", "500000", "重庆市",
                "500100", "重庆市", "500103", "渝中区", cb));
    }

    static void addToCart(String productId, String count, String city, String sku) {
        // All arguments except product, count, city and sku are sent as empty strings.
        ShopTestCase.<CoralAddCart>call(cb -> api().getShoppingCartApi().addShoppingCartIncrement(productId, "", count, city, sku, "", "", cb));
    }

    /** Places an order of these lines (id, sku, count) at their list price; the server computes the rest. */
    static String placeOrder(long payAmount, String... lines) {
        CoralAddProductOrderModel o = new CoralAddProductOrderModel();
        o.products = new ArrayList<>();
        // lines is read in threes: id, sku, count. For example, placeOrder(9900, "p1", "s1", "2")
        // gives one Item("p1", null, "2", "s1", "", ""), with count passed before sku. A length
        // that is not a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < lines.length; i += 3) {
            o.products.add(new CoralAddProductOrderModel.Item(lines[i], null, lines[i + 2], lines[i + 1], "", ""));
        }
        o.payAmount = String.valueOf(payAmount);
        o.orderCityName = "500000";
        o.channelId = "union_pay";
        o.points = "N";
        // If the order fails, the RetrofitError arrives here and the assignment throws a
        // ClassCastException.
        CoralPlaceOrder placed = call(cb -> api().getShoppingCartApi().addProductOrder(o, cb));
        return placed.doc.orderId;
    }

    /** The cart screen once its list has come from the server. */
    static ShoppingCatActivity openCart() {
        ShoppingCatActivity cart = open(ShoppingCatActivity.class, new Intent());
        android.support.v4.widget.SwipeRefreshLayout swipe = cart.findViewById(com.bellelin.coral.R.id.swipe_refresh);
        // The wait needs three things at once: refreshing has stopped, the checkout view exists,
        // and the list shows at least one non-empty visible text. A cart with no rows gives that
        // last condition nothing to match.
        waitForClock(() -> !swipe.isRefreshing() && cart.findViewById(com.bellelin.coral.R.id.go_to_accounts) != null
                && textsOf(cart.findViewById(com.bellelin.coral.R.id.list)).size() > 0);
        return cart;
    }
}
