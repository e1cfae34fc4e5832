package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.idleUntil;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.layout.NavBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;

/** A Weex page drives its header through the "head" module (and head.* of LightJSBridge). */
@RunWith(RobolectricTestRunner.class)
public class HeadModuleTest {

    /** A 1x1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * The info object that the bridge's successful answers carry.
     */
    static final String OK = "{error_code:'0',error_message:'success'}";

    /**
     * Each page runs on its own freshly built GMUActivity.
     */
    private static ActivityController<FragmentWrapperActivity> openWeexPage() throws Exception {
        return WeexPages.openPage(Robolectric.buildActivity(GMUActivity.class).setup().get(), "gmu://jsnative?startPage=index.js");
    }

    /** JS calling module.method(args..., callback); returns the callback. */
    static SimpleJSCallback js(WXSDKInstance instance, String module, String method, Object... args) {
        SimpleJSCallback callback = new SimpleJSCallback();
        // copyOf pads the array with one null slot, which then takes the callback.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = callback;
        instance.callModuleMethod(module, method, all);
        // Work posted to the main thread runs before the callback is returned.
        ShadowLooper.idleMainLooper();
        return callback;
    }

    private static String text(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    /** The answers JS got equal the JSON expected. */
    static void assertJson(String expected, Object answers) {
        // Both sides are parsed, so key order and quote style do not matter. The answers are
        // serialized first so that any object type compares as plain JSON.
        assertEquals(JSON.parse(expected), JSON.parse(JSON.toJSONString(answers)));
    }

    @Test
    public void weexPageSetsTitleButtonsAndBarOfItsHeader() throws Exception {
        ActivityController<FragmentWrapperActivity> controller = openWeexPage();
        CommonJsNativeFragment page = currentPage();
        WXSDKInstance instance = instance(page);
        NavBarLayout header = page.getHeader();

        // setTitle takes a parsed object, while setHead below takes a string with single quotes.
        js(instance, "head", "setTitle", JSON.parse("{title:'Quotes',subTitleData:{title:'SH',icons:['A','B']}}"));
        TextView title = (TextView) header.getTitleView().getChildAt(0);
        assertEquals("Quotes", title.getText().toString());
        LinearLayout second = header.getTitleView().getSecondTitleViewContainer();
        // The second title row holds the icons in reverse order and then the text, so ['A','B']
        // with 'SH' reads "B A SH".
        assertEquals("B A SH", text(second, 0) + " " + text(second, 1) + " " + text(second, 2));
        assertEquals(0xff999999, ((ColorDrawable) second.getChildAt(1).getBackground()).getColor());
        js(instance, "head", "setHead", "{'title':'Head'}");
        assertEquals("Head", title.getText().toString());

        // A tagged button shows its badge and opens the tag's page; an untagged one calls JS back.
        js(instance, "head", "setRightItem", "{title:'About',tag:'gmu://nav_menu#about',badges:{type:'num',badge:'3'}}");
        // A named icon fills the second right button. This callback is the one kept for the click
        // answers.
        SimpleJSCallback right = js(instance, "head", "setRightItem", "{icon:'menu_0'}");
        js(instance, "head", "setLeftItem", "{icon:'base64://" + PNG + "'}");
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(Base64.getDecoder().decode(PNG));
            exchange.close();
        });
        icons.start();
        // A second setLeftItem fills the second left slot, with an icon downloaded over http.
        js(instance, "head", "setLeftItem", "{icon:'http://127.0.0.1:" + icons.getAddress().getPort() + "/icon.png'}");
        // The download is asynchronous, so the test polls until the button is shown.
        idleUntil(() -> header.getLeftBtn2().getVisibility() == View.VISIBLE);
        icons.stop(0);
        assertEquals("About", header.getRightBtn1().getText().toString());
        // The badge is the second child of the button's grandparent.
        BadgeRedView badge = (BadgeRedView) ((ViewGroup) header.getRightBtn1().getParent().getParent()).getChildAt(1);
        assertEquals("3", badge.getText().toString());
        assertTrue(header.getRightBtn2().getBackground() instanceof BitmapDrawable);
        assertTrue(header.getLeftBtn1().getBackground() instanceof BitmapDrawable);
        assertTrue(header.getLeftBtn2().getBackground() instanceof BitmapDrawable);
        header.getRightBtn1().performClick();
        assertEquals("gmu://nav_menu#about", shadowOf(controller.get()).getNextStartedActivity()
                .getStringExtra("bundle_key_gmu_url"));
        // Each click answers the same callback again, so two click results are recorded.
        header.getRightBtn2().performClick();
        header.getRightBtn2().performClick();
        assertJson("[{data:{result:'success',status:'click'}},{data:{result:'success',status:'click'}}]", right.getResults());

        // Removing the right item hides the second right button only, and the tagged first one
        // stays.
        SimpleJSCallback removed = js(instance, "head", "removeButton", "{position:'right'}");
        assertEquals(View.GONE, header.getRightBtn2().getVisibility());
        assertEquals(View.VISIBLE, header.getRightBtn1().getVisibility());
        assertJson("[{'data':{'result':'success'}}]", removed.getResults());

        // The bar's alpha (kept within 0..1) and visibility.
        js(instance, "head", "setAlpha", "{alpha:0.5}");
        assertEquals(0.5f, header.getAlpha(), 0f);
        // An alpha of 2 is clamped to 1.
        js(instance, "head", "setNavigationBarStyle", "{alpha:2}");
        assertEquals(1f, header.getAlpha(), 0f);
        js(instance, "head", "setNavigationBarStyle", "{show:false}");
        assertEquals(View.GONE, header.getVisibility());
        // Hiding the bar also hides the filler view of the base layout.
        assertEquals(View.GONE, controller.get().getBaseLayout().getfillEmptyPostionView().getVisibility());

        // back finishes the activity and answers WX_SUCCESS.
        SimpleJSCallback back = js(instance, "head", "back", "{}");
        assertTrue(controller.get().isFinishing());
        assertJson("['WX_SUCCESS']", back.getResults());
    }

    @Test
    public void headApisThroughTheBridgeAnswerJs() throws Exception {
        ActivityController<FragmentWrapperActivity> controller = openWeexPage();
        CommonJsNativeFragment page = currentPage();
        WXSDKInstance instance = instance(page);
        NavBarLayout header = page.getHeader();
        // The bridge takes the API name and its params as a JSON string.
        SimpleJSCallback color = js(instance, "LightJSBridge", "call", "head.setBackgroundColor", "{color:'#ff0000'}");
        // A missing or unparsable color fails with code 10004, with one answer each.
        SimpleJSCallback noColor = js(instance, "LightJSBridge", "call", "head.setBackgroundColor", "{}");
        SimpleJSCallback badColor = js(instance, "LightJSBridge", "call", "head.setBackgroundColor", "{color:'reddish'}");
        SimpleJSCallback search = js(instance, "LightJSBridge", "call", "head.setSearchView", "{placeholder:'Code'}");
        // hidden:true sets FLAG_FULLSCREEN on the window, while the status bar area stays visible.
        js(instance, "LightJSBridge", "call", "head.setSystemStatusBar", "{hidden:true}");
        // With no hidden field the call fails with code 10000.
        SimpleJSCallback bar = js(instance, "LightJSBridge", "call", "head.setSystemStatusBar", "{}");
        SimpleJSCallback button = js(instance, "LightJSBridge", "call", "head.addButton", "{title:'Add'}");
        // Some of these answers arrive later, so the test polls for the button and for the status
        // bar answer.
        idleUntil(() -> header.getRightBtn1().getVisibility() == View.VISIBLE);
        idleUntil(() -> bar.getResults().size() == 1);

        assertEquals(Color.RED, ((ColorDrawable) header.getBackground()).getColor());
        assertJson("{info:" + OK + ",data:{result:'success'}}", color.getResults().get(0));
        for (SimpleJSCallback failed : new SimpleJSCallback[]{noColor, badColor}) {
            assertEquals(1, failed.getResults().size());
            assertTrue(JSON.toJSONString(failed.getResults()).contains("\"error_code\":\"10004\""));
        }
        assertEquals("Add", header.getRightBtn1().getText().toString());
        assertJson("[{info:" + OK + "}]", button.getResults());
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, controller.get().getBaseLayout().getStatusbarContent().getVisibility());
        assertTrue(JSON.toJSONString(bar.getResults()).contains("\"error_code\":\"10000\""));

        // The search field is the header's last child, and the title view is hidden while it is
        // shown.
        EditText field = (EditText) header.getChildAt(header.getChildCount() - 1);
        assertEquals("Code", field.getHint().toString());
        assertEquals(View.GONE, header.getTitleView().getVisibility());
        field.setText("600570");
        // The search action answers with the typed text as the result.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertJson("{info:" + OK + ",data:{result:'600570',status:'click'}}", search.getResults().get(0));
    }
}
