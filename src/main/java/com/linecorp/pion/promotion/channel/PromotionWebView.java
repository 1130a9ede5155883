/*
 * Shows one promotion page in a WebView inside a framed, styled window, and turns the page's links
 * and script messages into native actions. onCreate runs init, setLayout, setTemplateLayout and
 * setWebView in that order, because each step uses fields the step before it sets.
 * PromotionWebViewClient catches custom-scheme links for deeplinks, browser links, nested
 * promotion windows, video and closing, and the PIONPRM_ANDROID script bridge offers the same
 * actions to the page. The "don't show" checkbox state is written to DBManager on each close path,
 * and a non-derived instance reports completion to ActivityRunnableHolder when it finishes.
 */
package com.linecorp.pion.promotion.channel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.data.ActivityRunnableHolder;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.exception.DBException;
import com.linecorp.pion.promotion.imagecache.ImageCacheManager;
import com.linecorp.pion.promotion.model.Frame;
import com.linecorp.pion.promotion.model.LayoutConfigure;
import com.linecorp.pion.promotion.model.layout.Layout;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.NeloLog;
import com.linecorp.pion.promotion.network.model.WebViewReq;
import com.linecorp.pion.promotion.ui.CustomConstraintLayout;
import com.linecorp.pion.promotion.ui.WebViewFrameLayout;
import com.linecorp.pion.promotion.util.ImageLoader;
import com.linecorp.pion.promotion.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.util.LinkActionManager;
import com.linecorp.pion.promotion.util.LocalizationHelper;
import com.linecorp.pion.promotion.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.util.PromotionCache;
import com.linecorp.pion.promotion.util.UITools;
import com.linecorp.pion.promotion.util.Validator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per promotion window; nested windows opened from a page are new instances of this
 * same class, marked through the isDerived extra.
 */
public class PromotionWebView extends Activity {

    private static final String TAG = "PION_WebView";

    /**
     * Stores the per-trigger, per-promotion hide flag that the checkbox and every close path write
     * through updateWebViewHide.
     */
    private DBManager mDBManager;

    /**
     * Shared cache that supplies orientation, phase, language code and log settings to nearly
     * every step here.
     */
    private PromotionCache mCache;

    /**
     * The trigger and promotion id come from the intent and are only passed on, to the DB hide
     * flag and to nested windows.
     */
    private String mTrigger;
    private String mPromotionId;
    /**
     * Frame JSON (parsed in setLayout for the header title), frame type and template type, which
     * together choose the layout.
     */
    private String mFrameJson;
    private String mFrameType;
    private String mTemplateType;
    private UITools tool;

    /**
     * Resolved in setLayout and then used to pick the layout resource, to null out unused views in
     * initTemplate and to read the matching Layout config.
     */
    private Promotion.FrameType mLayoutType;
    private int mLayoutId;

    private Context mContext;

    /**
     * Tri-state flag: null means no pending close, and true means a deeplink asked for this window
     * to close once the user returns to it (checked in onResume).
     */
    private Boolean mCloseCurrentWindow;

    /**
     * Request sent to NetworkManager to build the page URL; nested windows receive it again with a
     * new template id.
     */
    WebViewReq mWebViewReq;

    private ImageCacheManager imageCache;

    // layout view. Header or Footer is setted by each layout.
    ImageButton mCloseButton;
    ImageButton mBackButton;
    TextView mHeaderText;
    ImageView mHeaderTitleImage;

    ConstraintLayout mWindowLayout;
    CustomConstraintLayout mFrameLayout;
    CustomConstraintLayout mHeaderLayout;
    WebViewFrameLayout mWebviewLayout;
    CustomConstraintLayout mFooterLayout;
    CheckBox mCheckBox;
    ProgressBar mProgressBar;
    private WebView mWebView;
    private LayoutConfigurationManager layoutConfigurationManager;
    private Frame frame;
    /**
     * Mirrors the checkbox, so that doBeforeFinishActivity can write the final state even when the
     * window closes by back key, close button or script.
     */
    private boolean mCheckboxIsChecked = false;
    /**
     * Optional app-supplied handler that may replace the built-in alert, confirm and prompt
     * dialogs; null means the built-in ones are always used.
     */
    WebUIEventHandler pionPRWebUIEventHandler;
    /**
     * Key handed back to ActivityRunnableHolder.completed when a non-derived window finishes; -1
     * when the intent carried no key.
     */
    int mCallbackKey = -1;
    /**
     * True for windows opened from another promotion window, which skip the completion callback so
     * only the first window reports it.
     */
    boolean mIsDerived = false;
    /**
     * Last link handled by shouldOverrideUrlLoading, used to drop a repeat of the same link;
     * cleared 500 ms after a load and on every resume.
     */
    String urlLoading = "";
    int historyCount = 0;

    /**
     * Without an initialized PromotionManager the window closes at once and builds nothing, since
     * init and the layout steps rely on its shared singletons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ( !PromotionManager.sharedInstance().isInitialized()) {
            finish();
        }
        else {
            try {
                // init must come first: it calls requestFeature, which Android only accepts before
                // setContentView, and setLayout calls setContentView.
                init(savedInstanceState);
            } catch (ConfigurationException ce) {
                Log.e(TAG, "ConfigurationException : " + ce.getMessage());
                finish();
                return;
            }

            // Replaces the dimmed window background set in init with a transparent one, so only
            // the inflated layout's own colors show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setLayout();
            setTemplateLayout();
            // setWebView needs mWebView, which initTemplate (inside setTemplateLayout) finds, so
            // these two calls cannot swap order.
            setWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // do not apply the default transition animation
        overridePendingTransition(0, 0);
    }

    /**
     * Runs after the user returns from an activity launched by a deeplink; when that deeplink
     * asked to close this window, it finishes now.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mCloseCurrentWindow != null && mCloseCurrentWindow) {
            // Posting to the WebView defers finish until resume has completed; resetting the flag
            // to null first keeps a later resume from finishing twice.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mCloseCurrentWindow = null;
                    finish();
                }
            });
        }

        // Clears the duplicate-link guard so the same link works again after coming back from an
        // activity that it opened.
        urlLoading = "";
    }

    /**
     * Sets up singletons, window features, orientation and the request extras; throws
     * ConfigurationException, which makes onCreate finish the activity.
     */
    private void init(Bundle savedInstanceState) throws ConfigurationException {

        mContext = this;
        pionPRWebUIEventHandler = PionPRWebUIEventHandlerManager.getHandler();
        mCache = PromotionCache.getInstance();
        mDBManager = DBManager.getInstance();
        tool = new UITools(mContext);
        // ImageCacheManager is created per activity and destroyed in onDestroy along with the
        // WebView.
        imageCache = ImageCacheManager.createInstance(mContext);

        // Creates the DB manager when no shared instance exists yet, so the checkbox and close
        // paths always have one to write to.
        if(mDBManager == null) {
            mDBManager = DBManager.createInstance(mContext);
        }

        // Locks to the sensor variant of the cached orientation, allowing both portrait or both
        // landscape rotations; any other cached value leaves rotation free.
        if (mCache.getOrientation() == Promotion.Orientation.PORTRAIT) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } catch(IllegalStateException e) {
                Log.w(TAG, "This targetSDK doesn't support setRequestOrientation. if Acitivty is fullscreen not opaque. : " + e.getMessage());
            }
        } else if (mCache.getOrientation() == Promotion.Orientation.LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } catch(IllegalStateException e) {
                Log.w(TAG, "This targetSDK doesn't support setRequestOrientation. if Acitivty is fullscreen not opaque. :" + e.getMessage());
            }
        }

        // Must run before any content view is set, or Android throws, which is why onCreate calls
        // init before setLayout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));

        // Hardware acceleration is forced on for API 18 and later; hasHardwareAcceleration later
        // reads this flag to choose the WebView layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is switched on only when the app is built debuggable.
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }


        // Values saved by onSaveInstanceState under "bundle" are read here; the intent is read
        // right after and assigns the same fields.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("bundle");
            mWebViewReq = bundle.getParcelable("webviewRequest");
            mTrigger = bundle.getString("trigger");
            mPromotionId = bundle.getString("promotionId");
            mFrameJson = bundle.getString("frameJson");
            mFrameType = bundle.getString("frameType");
            mTemplateType = bundle.getString("templateType");
        }

        Intent intent = getIntent();
        // The intent must carry webviewRequestBundle, since getParcelable is called on it without
        // a null check.
        Bundle bundle = intent.getBundleExtra("webviewRequestBundle");
        mWebViewReq = bundle.getParcelable("webviewRequest");
        mTrigger = intent.getStringExtra("trigger");
        mPromotionId = intent.getStringExtra("promotionId");
        mFrameJson = intent.getStringExtra("frameJson");
        mFrameType = intent.getStringExtra("frameType");
        mTemplateType = intent.getStringExtra("templateType");
        mIsDerived = intent.getBooleanExtra("isDerived", false);
        mCallbackKey = intent.getIntExtra("callback_key", -1);

        // Loads the layout configuration that setTemplateLayout reads through getLayoutConfigure.
        layoutConfigurationManager = LayoutConfigurationManager.sharedInstance();
        layoutConfigurationManager.initConfig(mContext);
    }

    /**
     * Parses the frame JSON, resolves the frame type and inflates the matching layout as the
     * content view.
     */
    private void setLayout() {

        // A missing or malformed frame leaves frame null, and the header keeps its text.
        try {
            frame = mFrameJson == null ? null : new Frame(mFrameJson);
        } catch (JSONException e) {
            Log.e(TAG, "Parsing Frame: " + e);
        }

        // Without an explicit frame type the template type decides: BANNER_LIST gives BOARD and
        // any other template gives POSTER. Explicit names compare case-insensitively, so "board"
        // and "BOARD" both give BOARD.
        if (mFrameType == null) {
            if (mTemplateType.equalsIgnoreCase(Promotion.TemplateType.BANNER_LIST.toString())) {
                mLayoutType = Promotion.FrameType.BOARD;
            } else {
                mLayoutType = Promotion.FrameType.POSTER;
            }

        } else if (mFrameType.equalsIgnoreCase(Promotion.FrameType.BOARD.toString())) {
            mLayoutType = Promotion.FrameType.BOARD;
        } else if (mFrameType.equalsIgnoreCase(Promotion.FrameType.POSTER.toString())) {
            mLayoutType = Promotion.FrameType.POSTER;
        } else if (mFrameType.equalsIgnoreCase(Promotion.FrameType.FULL_BOARD.toString())) {
            mLayoutType = Promotion.FrameType.FULL_BOARD;
        }

        // get resource id of layout resource file
        mLayoutId = tool.getLayoutId(mLayoutType, mCache.getOrientation());
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(this.getResources().getLayout(mLayoutId), null);
        setContentView(layoutView);
    }

    /**
     * Builds the page URL from the cached phase and the request, installs the client and settings,
     * and starts the load.
     */
    private void setWebView() {

        String webviewUrl = NetworkManager.getInstance().getWebViewUrl(mContext, mCache.getPhase(), mWebViewReq);
        // The client is set before loading so that the first navigation and its errors already go
        // through PromotionWebViewClient.
        mWebView.setWebViewClient(new PromotionWebViewClient());

        setWebViewOption(mWebView);


        mWebView.loadUrl(webviewUrl);
        // Consuming the long click stops the WebView from starting text selection or its context
        // menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        mWebView.setClickable(true);


        // Adds a token to the WebView's default user agent string; the resulting string is logged
        // below.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " PionPRM/1.4.16");

        Log.i("PION_WebView", "WebView: " + mWebView.getSettings().getUserAgentString());
    }

    /**
     * Only a parsed frame with a non-empty title replaces the header text, so a missing or empty
     * title keeps the layout's own text.
     */
    private void setHeaderText() {
        if (frame != null && !frame.getTitleText().isEmpty()) {
            mHeaderText.setText(frame.getTitleText());
        }
    }

    /**
     * Finds all template views by name through UITools, then nulls the ones the frame type does
     * not use: BOARD has no footer, and POSTER has no header, title or back button. FULL_BOARD
     * keeps all of them.
     */
    private void initTemplate() {
        mWebView = (WebView) findViewById(tool.getId("promotion_webview"));
        mWindowLayout = (ConstraintLayout) findViewById(tool.getId("promotion_window"));
        mFrameLayout = (CustomConstraintLayout) findViewById(tool.getId("promotion_frame"));
        mHeaderLayout = (CustomConstraintLayout) findViewById(tool.getId("promotion_header"));
        mWebviewLayout = (WebViewFrameLayout) findViewById(tool.getId("promotion_webview_framelayout"));
        mFooterLayout = (CustomConstraintLayout) findViewById(tool.getId("promotion_footer"));
        mHeaderText = (TextView) findViewById(tool.getId("promotion_header_text"));
        mHeaderTitleImage = (ImageView) findViewById(tool.getId("promotion_header_title_image"));

        mCloseButton = (ImageButton) findViewById(tool.getId("promotion_btn_close"));
        mBackButton = (ImageButton) findViewById(tool.getId("promotion_btn_back"));
        mCheckBox = (CheckBox) findViewById(tool.getId("promotion_checkbox"));
        mProgressBar = (ProgressBar) findViewById(tool.getId("promotion_progressBar"));

        if (mLayoutType == Promotion.FrameType.BOARD) {
            mFooterLayout = null;
        } else if (mLayoutType == Promotion.FrameType.POSTER) {
            mHeaderLayout = null;
            mHeaderText = null;
            mHeaderTitleImage = null;
            mBackButton = null;
        }
    }

    /**
     * Applies the Layout config for the current frame type to each view, then wires the checkbox,
     * back and close buttons; several of the target views may be null here for BOARD or POSTER.
     */
    private void setTemplateLayout() {
        initTemplate();

        LayoutConfigure layoutConfigure = layoutConfigurationManager.getLayoutConfigure();
        // Layout is chosen per frame type, so every setter below uses the values configured for
        // that type.
        Layout layout = layoutConfigure.getLayout(mLayoutType);

        // FULL_BOARD gets margins and padding on the frame, while BOARD gets padding only; both
        // fall back to LayoutConfigure.HEADER_HEIGHT when the configured header height is 0.
        // POSTER instead offsets the close button from the top.
        if (mLayoutType == Promotion.FrameType.FULL_BOARD) {
            layoutConfigurationManager.setMargin(mFrameLayout, layout.getRoot(), LayoutConfigurationManager.Direction.ALL);
            layoutConfigurationManager.setPadding(mFrameLayout, layout.getRoot());
            if (layout.getHeader().getHeight().intValue() == 0) {
                layout.getHeader().setHeight(LayoutConfigure.HEADER_HEIGHT);
            }
        } else if (mLayoutType == Promotion.FrameType.BOARD) {
            layoutConfigurationManager.setPadding(mFrameLayout, layout.getRoot());
            if (layout.getHeader().getHeight().intValue() == 0) {
                layout.getHeader().setHeight(LayoutConfigure.HEADER_HEIGHT);
            }
        } else if (mLayoutType == Promotion.FrameType.POSTER) {
            layoutConfigurationManager.setPadding(mFrameLayout, layout.getRoot());
            layoutConfigurationManager.setMargin(mCloseButton, layout.getCloseButton(), LayoutConfigurationManager.Direction.TOP);
        }

        // WINDOW
        layoutConfigurationManager.setBackgroundColor(mContext, mWindowLayout, layout.getWindow());

        // ROOT
        layoutConfigurationManager.setBackgroundColor(mContext, mFrameLayout, layout.getRoot());
        layoutConfigurationManager.setBackgroundImage(mContext, mFrameLayout, layout.getRoot());
        layoutConfigurationManager.setCornerWithBorder(mFrameLayout, layout.getRoot());

        // FOOTER
        layoutConfigurationManager.setSize(mFooterLayout, layout.getFooter(), LayoutConfigurationManager.SizeType.HEIGHT);
        layoutConfigurationManager.setBackgroundColor(mContext, mFooterLayout, layout.getFooter());
        layoutConfigurationManager.setBackgroundImage(mContext, mFooterLayout, layout.getFooter());
        layoutConfigurationManager.setPadding(mFooterLayout, layout.getFooter());
        layoutConfigurationManager.setMargin(mFooterLayout, layout.getFooter(), LayoutConfigurationManager.Direction.ALL);
        layoutConfigurationManager.setCornerWithBorder(mFooterLayout, layout.getFooter());

        // BACK - CLOSE
        layoutConfigurationManager.setImage(mContext, mBackButton, layout.getBackButton().getImage());
        layoutConfigurationManager.setImage(mContext, mCloseButton, layout.getCloseButton().getImage());
        layoutConfigurationManager.setMargin(mBackButton, layout.getBackButton(), LayoutConfigurationManager.Direction.LEFT);
        layoutConfigurationManager.setMargin(mCloseButton, layout.getCloseButton(), LayoutConfigurationManager.Direction.RIGHT);

        // CHECKBOX
        layoutConfigurationManager.setMargin(mCheckBox, layout.getShowCheckbox(), LayoutConfigurationManager.Direction.LEFT);

        // WEBVIEW
        layoutConfigurationManager.setCornerWithBorder(mWebviewLayout, layout.getWebView());
        layoutConfigurationManager.setPadding(mWebviewLayout, layout.getWebView());
        layoutConfigurationManager.setMargin(mWebviewLayout, layout.getWebView(), LayoutConfigurationManager.Direction.ALL);
        layoutConfigurationManager.setBackgroundColor(mContext, mWebviewLayout, layout.getWebView());
        layoutConfigurationManager.setBackgroundImage(mContext, mWebviewLayout, layout.getWebView());

        // Back and close buttons are sized on both axes, whereas header and footer above only get
        // a height.
        layoutConfigurationManager.setSize(mBackButton, layout.getBackButton(), LayoutConfigurationManager.SizeType.BOTH);
        layoutConfigurationManager.setSize(mCloseButton, layout.getCloseButton(), LayoutConfigurationManager.SizeType.BOTH);


        setHeader(layout);


        // The checkbox exists only when the inflated layout has one; its text follows the cached
        // language code.
        if (mCheckBox != null) {
            // set text on checkbox according to langCode
            String langCode = mCache.getLangCode(mContext);
            mCheckBox.setText(LocalizationHelper.CheckBoxTitle(langCode));

            if (layout.getShowCheckbox().getTextSize() != null) {
                mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layout.getShowCheckbox().getTextSize().intValue());
            }

            // Only the exact strings "bold", "italic" and "bold_italic" change the typeface; any
            // other value keeps the layout's default.
            if (layout.getShowCheckbox().getTextStyle() != null) {
                if (layout.getShowCheckbox().getTextStyle().equals("bold")) {
                    mCheckBox.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else if (layout.getShowCheckbox().getTextStyle().equals("italic")) {
                    mCheckBox.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                } else if (layout.getShowCheckbox().getTextStyle().equals("bold_italic")) {
                    mCheckBox.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                }
            }

            if (layout.getShowCheckbox().getUncheckedImage() != null) {
                mCheckBox.setButtonDrawable(ImageLoader.loadFromDrawable(mContext, layout.getShowCheckbox().getUncheckedImage()));
            }

            // An empty or missing color falls back to a fixed grey; a color that Color.parseColor
            // cannot read throws.
            if (!TextUtils.isEmpty(layout.getShowCheckbox().getTextColor())) {
                mCheckBox.setTextColor(Color.parseColor(layout.getShowCheckbox().getTextColor()));
            } else {
                mCheckBox.setTextColor(Color.parseColor("#b3b3b3"));
            }

            mCheckBox.invalidate();

            // Checking the box hides this promotion at once: it writes the flag, swaps in the
            // checked image and closes the window.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckboxIsChecked = isChecked;
                    if (isChecked) {

                        try {
                            mDBManager.updateWebViewHide(mTrigger, mPromotionId, true);
                            if (layout.getShowCheckbox() != null && layout.getShowCheckbox().getCheckedImage() != null) {
                                buttonView.setButtonDrawable(ImageLoader.loadFromDrawable(mContext, layout.getShowCheckbox().getCheckedImage()));
                            }

                            doBeforeFinishActivity();
                            finish();

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                            buttonView.setChecked(false);
                            finish();
                        }

                    } else {
                        // Unchecking writes false and restores the unchecked image; a failed write
                        // re-checks the box.
                        try {
                            mDBManager.updateWebViewHide(mTrigger, mPromotionId, false);

                            if (layout.getShowCheckbox() != null && layout.getShowCheckbox().getUncheckedImage() != null) {
                                buttonView.setButtonDrawable(ImageLoader.loadFromDrawable(mContext, layout.getShowCheckbox().getUncheckedImage()));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                            buttonView.setChecked(true);
                        }
                    }
                }
            });
        }

        // The back button only steps back within the WebView's history and never closes the
        // window.
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackAction(mWebView);
                }
            });
        }

        // Closing through the button stores the checkbox state first, like every other close path.
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBeforeFinishActivity();
                    finish();
                }
            });
        }



    }

    /**
     * Styles the header container, then the title text and title image; the text part is skipped
     * for POSTER, where initTemplate nulled mHeaderText.
     */
    private void setHeader(Layout layout) {

        layoutConfigurationManager.setCornerWithBorder(mHeaderLayout, layout.getHeader());
        layoutConfigurationManager.setSize(mHeaderLayout, layout.getHeader(), LayoutConfigurationManager.SizeType.HEIGHT);
        layoutConfigurationManager.setBackgroundColor(mContext,mHeaderLayout, layout.getHeader());
        layoutConfigurationManager.setMargin(mHeaderLayout, layout.getHeader(), LayoutConfigurationManager.Direction.ALL);
        layoutConfigurationManager.setPadding(mHeaderLayout, layout.getHeader());

        if(mHeaderText != null) {

            setHeaderText();

            if (layout.getTitleLabel().getTextSize() != null) {
                mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layout.getTitleLabel().getTextSize().intValue());
            }
            if (layout.getTitleLabel().getTextStyle() != null) {
                if (layout.getTitleLabel().getTextStyle().equals("bold")) {
                    mHeaderText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else if (layout.getTitleLabel().getTextStyle().equals("italic")) {
                    mHeaderText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                } else if (layout.getTitleLabel().getTextStyle().equals("bold_italic")) {
                    mHeaderText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                }
            }

            // An empty title color falls back to opaque white.
            if (!TextUtils.isEmpty(layout.getTitleLabel().getTextColor())) {
                mHeaderText.setTextColor(Color.parseColor(layout.getTitleLabel().getTextColor()));
            } else {
                mHeaderText.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

            layoutConfigurationManager.setImage(mContext, mHeaderTitleImage, layout.getTitleImage().getImage());
        }

    }

    /**
     * Does nothing when the WebView has no history, so tapping back on the first page has no
     * effect.
     */
    private void goBackAction(WebView webview) {
        if (webview.canGoBack()) {
            webview.goBack();
        }
    }

    /**
     * Writes the last checkbox state to the DB before the window closes; a DBException is only
     * logged, so closing goes ahead either way.
     */
    private void doBeforeFinishActivity() {
        // store the checkbox state in the DB
        if (mCheckboxIsChecked) {
            try {
                mDBManager.updateWebViewHide(mTrigger, mPromotionId, true);
            } catch (DBException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            try {
                mDBManager.updateWebViewHide(mTrigger, mPromotionId, false);
            } catch (DBException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Back with WebView history goes back one page and consumes the key; any other key, including
     * back on the first page, first stores the checkbox state and then falls to default handling,
     * where back finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            goBackAction(mWebView);
            handled = true;
        } else {
            doBeforeFinishActivity();
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Runs the cleanup only when the activity is really finishing, so an instance destroyed and
     * rebuilt by the system neither reports completion nor loses its WebView early.
     */
    @Override
    protected void onDestroy() {
        if(isFinishing()) {
            if(!mIsDerived) {
                // Derived windows skip this so that only the window that holds the caller's
                // callback key reports completion.
                ActivityRunnableHolder.getInstance().completed(mCallbackKey);
            }
            if (mWebView != null) {
                imageCache.destroy();
                // The field is nulled after destroy so that closeWindow, which checks mWebView for
                // null, does nothing afterwards.
                mWebView.destroy();
                mWebView = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Saves the whole intent extras under "bundle", the key init reads back when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("bundle", getIntent().getExtras());
    }

    /**
     * Reports load failures, keeps the back button in step with the history, and maps
     * custom-scheme links to native actions instead of loading them.
     */
    private class PromotionWebViewClient extends WebViewClient {
        private static final String TAG = "PromotionWebViewClient";

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // The WebResourceError getters exist only from API 23, so older devices report through
            // the int-code overload below instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                updateBackButtonVisibility(view.canGoBack());
                String log = " ( PromotionWebViewClient onReceivedError "
                        + error.getErrorCode() + ", "
                        + error.getDescription() + ", "
                        + request.getUrl() + " )";

                Log.e(TAG, log);

                NetworkManager.getInstance().sendNeloLog(mContext, mCache.getPhase(), mCache.getNeloLog(),
                        NeloLog.Level.ERROR.toString(),
                        PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.CODE,
                        PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.MESSAGE + log, null);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // WebResourceResponse getters need API 21; below that, HTTP errors are not reported
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String log = "( PromotionWebViewClient onReceivedHttpError "
                        + errorResponse.getStatusCode() + ", "
                        + errorResponse.getReasonPhrase() + ", "
                        + request.getUrl() + " ) ";

                updateBackButtonVisibility(view.canGoBack());

                // Failed favicon.ico requests are left out, so only errors from the page's real
                // resources are logged and sent.
                if (request.getUrl().toString().contains("favicon.ico") == false) {
                    Log.e(TAG, log);

                    NetworkManager.getInstance().sendNeloLog(mContext, mCache.getPhase(), mCache.getNeloLog(),
                            NeloLog.Level.ERROR.toString(),
                            PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.CODE,
                            PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.MESSAGE + log, null);
                }

            }

        }

        /**
         * Overload with an int error code and a string URL, reporting the same load-failure code
         * as the newer one.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            String log = " ( PromotionWebViewClient onReceivedError "
                    + errorCode + ", "
                    + description + ", "
                    + failingUrl + " ) ";

            Log.e(TAG, log);

            updateBackButtonVisibility(view.canGoBack());
            NetworkManager.getInstance().sendNeloLog(mContext, mCache.getPhase(), mCache.getNeloLog(),
                    NeloLog.Level.ERROR.toString(),
                    PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.CODE,
                    PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.MESSAGE + log, null);

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            // A non-null handler is cancelled, so any certificate error stops that load without
            // asking the user.
            if (handler != null) {
                handler.cancel();
            } else {

                final AlertDialog.Builder builder = new AlertDialog.Builder(PromotionWebView.this);
                String message = "SSL Certificate error.";
                // The dialog text is picked from the primary error; an error type not listed keeps
                // the generic message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error").setMessage(message).setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.cancel();
                        finish();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        /**
         * Makes the WebView visible as soon as any page starts and refreshes the back button from
         * the new history.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.setVisibility(View.VISIBLE);
            updateBackButtonVisibility(view.canGoBack());

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The whole frame is shown on the first finished page, so a window whose page never
            // finishes keeps its frame in the state the layout defines.
            mFrameLayout.setVisibility(View.VISIBLE);
            updateBackButtonVisibility(view.canGoBack());

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
        }

        /**
         * Used on API 24 and later. Returning true cancels the WebView's own load and returning
         * false lets it proceed. A link equal to urlLoading is dropped, a redirect is loaded
         * directly, and other links are dispatched by scheme and host.
         */
        @TargetApi(24)
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            boolean result = true;

            if (urlLoading.equals(url)) {

                String log = "( PromotionWebViewClient shouldOverrideUrlLoading ignored "
                        + url + " ) ";

                 // The dropped repeat is sent as an INFO-level log, not an error, even though it
                 // uses the load-failed code.
                 NetworkManager.getInstance().sendNeloLog(mContext, mCache.getPhase(), mCache.getNeloLog(),
                        NeloLog.Level.INFO.toString(),
                        PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.CODE,
                        PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED + log, null);

            } else if (request.isRedirect()) {
                view.loadUrl(url);

            } else {
                // Records the link before dispatching, so a second tap on the same link within the
                // guard window is dropped.
                urlLoading = url;

                Uri uri = Uri.parse(url);
                // Custom-scheme link with host applink: opens the app deeplink from its
                // androidScheme parameter, falling back to googleplayUrl; nothing is loaded here.
                if (uri.getScheme().equals("line3rdp") &&
                        uri.getHost().equals("applink")) {
                    openDeeplink(url);

                } else if (uri.getScheme().equals("line3rdp") &&
                        uri.getHost().equals("link")) {
                    openWeblinkOnNewActivity(uri.getQueryParameter("url"));

                } else {
                    // Host templatelink with channel=webview opens a nested promotion window; any
                    // other channel value falls through and loads the link itself.
                    if (uri.getScheme().equals("line3rdp") &&
                            uri.getHost().equals("templatelink")) {

                        if (uri.getQueryParameter("channel").equals("webview")) {
                            openTemplateLinkOnNewActivity(uri);
                            return true;
                        }

                    } else if (uri.getScheme().equals("line3rdp") &&
                            uri.getHost().equals("videolink")) {

                        String videoUrl = uri.getQueryParameter("url");
                        if (videoUrl != null && !videoUrl.equals("")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                        }

                    } else {
                        // Host close stores the checkbox state and closes the window.
                        if (uri.getScheme().equals("line3rdp") &&
                                uri.getHost().equals("close")) {
                            doBeforeFinishActivity();
                            finish();
                            return true;
                        }

                        // Any scheme outside LinkActionManager.ALLOW_SCHEMES is handed to the
                        // system as a deeplink, not loaded.
                        if (!LinkActionManager.ALLOW_SCHEMES.contains(uri.getScheme())) {
                            openDeeplinkInternal(mContext, url);
                            return true;
                        }
                    }

                    view.loadUrl(url);

                    // prevent multiple click
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            urlLoading = "";
                        }
                    }, 500);
                    result = false;
                }
            }

            return result;
        }

        /**
         * Older-API overload with the same dispatch, except that the redirect check is replaced by
         * a history check: when the WebView can go back and the scheme is allowed, the link loads
         * directly without being recorded in urlLoading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;

            // A repeat of the link currently recorded is dropped and logged at INFO level,
            // returning true so the WebView does not load it.
            if (urlLoading.equals(url)) {
                String log = " ( PromotionWebViewClient shouldOverrideUrlLoading ignored "
                        + url + " ) ";

                NetworkManager.getInstance().sendNeloLog(mContext, mCache.getPhase(), mCache.getNeloLog(),
                    NeloLog.Level.INFO.toString(),
                    PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.CODE,
                    PromotionCallbackError.STATUS_ERROR_WEBVIEW_LOAD_FAILED.CODE + log, null);

            } else if (view.canGoBack() && LinkActionManager.ALLOW_SCHEMES.contains(Uri.parse(url).getScheme())){
                view.loadUrl(url);

            } else {
                // From here the steps match the API 24 overload: record the link, then dispatch by
                // scheme and host.
                urlLoading = url;

                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("line3rdp") &&
                        uri.getHost().equals("applink")) {
                    openDeeplink(url);

                } else if (uri.getScheme().equals("line3rdp") &&
                        uri.getHost().equals("link")) {
                    openWeblinkOnNewActivity(uri.getQueryParameter("url"));

                } else {
                    if (uri.getScheme().equals("line3rdp") &&
                            uri.getHost().equals("templatelink")) {

                        if (uri.getQueryParameter("channel").equals("webview")) {
                            openTemplateLinkOnNewActivity(uri);
                            return true;
                        }

                    } else if (uri.getScheme().equals("line3rdp") &&
                            uri.getHost().equals("videolink")) {

                        String videoUrl = uri.getQueryParameter("url");
                        if (videoUrl != null && !videoUrl.equals("")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                        }

                    } else {
                        if (uri.getScheme().equals("line3rdp") &&
                                uri.getHost().equals("close")) {
                            doBeforeFinishActivity();
                            finish();
                            return true;
                        }

                        if (!LinkActionManager.ALLOW_SCHEMES.contains(uri.getScheme())) {
                            openDeeplinkInternal(mContext, url);
                            return true;
                        }
                    }

                    // Only allowed-scheme links and the fall-through cases reach this load, after
                    // which false is returned.
                    view.loadUrl(url);

                    // prevent multiple click
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            urlLoading = "";
                        }
                    }, 500);
                    result = false;
                }
            }

            return result;
        }

    }

    /**
     * Built-in alert used for page alerts and event dialogs. It cannot be cancelled by tapping
     * outside or by back, so the page's blocked alert call always gets its confirm.
     */
    public Dialog dialogAlert(String message, final String eventCode, final JsResult jsResult) {
        return new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(LocalizationHelper.DialogTitle.Alarm(mCache.getLangCode(mContext)))
                .setMessage(message)
                .setPositiveButton(LocalizationHelper.Button.Ok(mCache.getLangCode(mContext)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An event dialog passes no JsResult, so OK just dismisses.
                        if (jsResult != null) {
                            jsResult.confirm();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
    }

    /**
     * Built-in confirm: Yes confirms and No cancels the JsResult, so the page's confirm() returns
     * true or false accordingly.
     */
    public Dialog dialogConfirm(String message, String eventCode, final JsResult jsResult) {
        return new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(LocalizationHelper.DialogTitle.Confirm(mCache.getLangCode(mContext)))
                .setMessage(message)
                .setPositiveButton(LocalizationHelper.Button.Yes(mCache.getLangCode(mContext)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (jsResult != null) {
                            jsResult.confirm();
                        }
                    }
                })
                .setNegativeButton(LocalizationHelper.Button.No(mCache.getLangCode(mContext)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (jsResult != null) {
                            jsResult.cancel();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
    }

    /**
     * Built-in prompt: OK returns the typed text to the page through jsPromptResult.confirm; no
     * cancel button is offered.
     */
    public Dialog dialogPrompt(String message, final String eventCode, final JsPromptResult jsPromptResult) {
        final EditText input = new EditText(mContext);

        return new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(LocalizationHelper.DialogTitle.Input(mCache.getLangCode(mContext)))
                .setMessage(message)
                .setView(input)
                .setPositiveButton(LocalizationHelper.Button.Ok(mCache.getLangCode(mContext)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (jsPromptResult != null) {
                            jsPromptResult.confirm(input.getText().toString());
                        }
                    }
                })
                .create();
    }

    /**
     * True when the window has the hardware-accelerated flag, which init sets on API 18 and later;
     * otherwise the activity's manifest flags decide. A failed manifest lookup gives false.
     */
    public boolean hasHardwareAcceleration(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
                return true;
            }
        }

        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), 0);
            return activityInfo.flags != 0 && ((activityInfo.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Chrome", "getActivityInfo(self) should not fail");
            return false;
        }
    }

    /**
     * Configures the WebView for page display: fit-to-width scaling, script and storage, no zoom,
     * a layer type chosen by API level, hidden scrollbars, the script bridge and the chrome
     * client.
     */
    private void setWebViewOption(WebView mWebView) {

        WebSettings settings = mWebView.getSettings();
        // Scale 1 together with overview mode and wide viewport makes the page start zoomed out to
        // fit the view width.
        mWebView.setInitialScale(1);

        // Pages may request new windows, which the chrome client's onCreateWindow below serves.
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        enableWebviewCache();

        // do not support zoom in/out
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        // layer type depends on API level and hardware acceleration
        if (Build.VERSION.SDK_INT == 19) {
            mWebView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        } else if (Build.VERSION.SDK_INT >= 18 && hasHardwareAcceleration(PromotionWebView.this)) {
            mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Transparent background lets the styled frame and webview container colors show through
        // until the page paints.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Exposed to page script as PIONPRM_ANDROID; the page calls postMessage with a JSON string
        // whose "type" selects the action. For example, {"type":"close-window"} closes the window,
        // and an unknown type is only logged.
        mWebView.addJavascriptInterface(new PionPrmAndroidWebInterface(this) {
            @Override
            @JavascriptInterface
            public void postMessage(String param) throws JSONException {
                // A string that is not valid JSON makes this constructor throw JSONException, and
                // no action runs.
                JSONObject data = new JSONObject(param);

                String type = data.optString("type");

                switch (type) {
                    case "external-link":
                        executeExternalLink(
                                data.optString("url"),
                                data.optString("fallback"),
                                data.optJSONObject("options"));
                        break;
                    case "close-window":
                        closeWindow();
                        break;
                    // open-window passes the url, frame and options fields, where options becomes
                    // the nested window's frame JSON.
                    case "open-window":
                        openWindow(
                                data.optString("url"),
                                data.optString("frame"),
                                data.optString("options"));
                        break;
                    case "show-event-dialog":
                        showEventDialog(
                                data.optString("event"),
                                data.optString("message")
                        );
                        break;

                    default:
                        Log.w("PIONPRM_ANDROID", "unknown type : " + type);
                        break;
                }
            }
        }, "PIONPRM_ANDROID");

        // for creating new window
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Serves page requests for new windows with a child WebView added inside the current
            // one; handing it through the transport and sending the message completes the request.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebview = new WebView(mContext);
                view.addView(newWebview);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebview);
                resultMsg.sendToTarget();

                return true;
            }

            // An app handler gets first chance to supply the dialog; returning null falls back to
            // the built-in one. Either way true is returned, so the WebView shows no dialog of its
            // own.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (pionPRWebUIEventHandler != null) {
                    Dialog dialog = pionPRWebUIEventHandler.dialogAlert(mContext, message, "PRMWEB_0001", result);
                    if (dialog != null) {
                        dialog.show();
                        return true;
                    }
                }
                dialogAlert(message, "PRMWEB_0001", result).show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (pionPRWebUIEventHandler != null) {
                    Dialog dialog = pionPRWebUIEventHandler.dialogConfirm(mContext, message, "PRMWEB_0002", result);
                    if (dialog != null) {
                        dialog.show();
                        return true;
                    }
                }
                dialogConfirm(message, "PRMWEB_0002", result).show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (pionPRWebUIEventHandler != null) {
                    Dialog dialog = pionPRWebUIEventHandler.dialogPrompt(mContext, message, "PRMWEB_0003", result);
                    if (dialog != null) {
                        dialog.show();
                        return true;
                    }
                }
                dialogPrompt(message, "PRMWEB_0003", result).show();
                return true;
            }

            // Returning true marks the message as handled, so the WebView does not log it again.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, String.format("onConsoleMessage: [%s]%s(%s  --  %s)",
                        cm.messageLevel(),
                        cm.message(),
                        cm.sourceId(),
                        cm.lineNumber()));
                return true;
            }
        });
    }

    /**
     * Turns on DOM storage and the app cache in the app cache directory, creating the directory
     * when it is missing.
     */
    private void enableWebviewCache() {
        WebSettings ws = mWebView.getSettings();
        ws.setDomStorageEnabled(true);

        // 1024 * 1024 * 1024 / 128 = 8,388,608 bytes, so the app cache is capped at 8 MiB.
        long gb = 1024 * 1024 * 1024;
        ws.setAppCacheMaxSize(gb/128);

        File cachePath = getCacheDir();
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        ws.setAllowFileAccess(true);
        ws.setAppCachePath(cachePath.getPath());
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
    }


    /**
     * Bridge entry for external-link: same deeplink-then-fallback logic as the applink link, with
     * options able to set closeCurrentWindow.
     */
    private void executeExternalLink(String url, String fallback, JSONObject options) throws JSONException {
        openDeeplink(url, fallback, options);
    }

    /**
     * Bridge calls arrive off the UI thread, so closing is posted to the WebView; after onDestroy
     * has nulled mWebView the call does nothing.
     */
    private void closeWindow() {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    doBeforeFinishActivity();
                    finish();
                }
            });
        }
    }


    private void openWindow(String url, String frameType, String frameOptions) {
        openTemplateLinkOnNewActivity(url, frameType, frameOptions);
    }

    /**
     * Shows an alert for a bridge show-event-dialog message, passing the event string through as
     * the dialog's event code.
     */
    private void showEventDialog(final String event, final String message) {
        // The page's script calls in on a background thread, so the dialog is made and shown on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A handler's null dialog leaves the alert to the built-in one, as for onJsAlert.
                Dialog dialog = pionPRWebUIEventHandler == null ? null : pionPRWebUIEventHandler.dialogAlert(mContext, message, event, null);
                if (dialog == null) {
                    dialog = dialogAlert(message, event, null);
                }
                dialog.show();
            }
        });
    }

    /**
     * Opens a nested promotion window for the bridge's open-window message: the template id comes
     * from the url, and frame type and options are passed as given. The window is marked derived
     * and carries no callback key.
     */
    private void openTemplateLinkOnNewActivity(String url, String frameType, String frameOptions) {
        Uri uri = Uri.parse(url);
        WebViewReq webViewReq = mWebViewReq;
        webViewReq.setTemplateId(uri.getQueryParameter("templateId"));

        Bundle webviewReqBundle = new Bundle();
        webviewReqBundle.putParcelable("webviewRequest", webViewReq);

        Intent mIntent = new Intent(this, PromotionWebView.class);
        // The nested window starts as a new task, so it does not replace this window.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("webviewRequestBundle", webviewReqBundle);
        mIntent.putExtra("trigger", mTrigger);
        mIntent.putExtra("promotionId", mPromotionId);
        mIntent.putExtra("frameJson", frameOptions);
        mIntent.putExtra("frameType", frameType);
        mIntent.putExtra("isDerived", true);
        startActivity(mIntent);
    }

    /**
     * Link variant of the nested window: frame JSON and frame type come from the templatelink's
     * frame and frameType query parameters, and the frame value goes through Uri.decode.
     */
    private void openTemplateLinkOnNewActivity(Uri uri) {
        WebViewReq webViewReq = mWebViewReq;
        webViewReq.setTemplateId(uri.getQueryParameter("templateId"));

        Bundle webviewReqBundle = new Bundle();
        webviewReqBundle.putParcelable("webviewRequest", webViewReq);

        Intent mIntent = new Intent(this, PromotionWebView.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("webviewRequestBundle", webviewReqBundle);
        mIntent.putExtra("trigger", mTrigger);
        mIntent.putExtra("promotionId", mPromotionId);
        mIntent.putExtra("frameJson", Uri.decode(uri.getQueryParameter("frame")));
        mIntent.putExtra("frameType", uri.getQueryParameter("frameType"));
        mIntent.putExtra("isDerived", true);
        startActivity(mIntent);
    }

    /**
     * Hands the url to any activity that can view it, such as a browser; a value Validator reports
     * as null or empty does nothing.
     */
    private void openWeblinkOnNewActivity(String url) {

        if (!Validator.includeNullObjectOrEmptyString(url)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * When options exist, closeCurrentWindow defaults to true if absent, and any value other than
     * a case-insensitive "true" gives false; without options the pending-close flag stays as it
     * was. The app scheme is tried first and googleplayUrl only if that fails.
     */
    private void openDeeplink(String androidScheme, String googleplayUrl, JSONObject options) throws JSONException {

        if (options != null) {
        	 String closeAfterLaunchStr = options.opt("closeCurrentWindow") != null ? options.opt("closeCurrentWindow").toString() : null;
        	 mCloseCurrentWindow = Boolean.valueOf(closeAfterLaunchStr == null ? "true" : closeAfterLaunchStr);
        }

        if (!openDeeplinkInternal(mContext, androidScheme)) {
            openDeeplinkInternal(mContext, googleplayUrl);
        }
    }


    /**
     * Reads androidScheme, googleplayUrl and closeCurrentWindow from the applink's query. For
     * example, closeCurrentWindow=false keeps the window open after launch, and omitting it closes
     * the window on the next resume.
     */
    private void openDeeplink(String url) {

        Uri uri = Uri.parse(url);
        String androidScheme = uri.getQueryParameter("androidScheme");
        String googleplayUrl = uri.getQueryParameter("googleplayUrl");

        // if closeCurrentWindow is true this activity will be finished after launching the deeplink
        String closeAfterLaunchStr = uri.getQueryParameter("closeCurrentWindow");
        closeAfterLaunchStr = (closeAfterLaunchStr == null) ? "true" : closeAfterLaunchStr;
        mCloseCurrentWindow = Boolean.valueOf(closeAfterLaunchStr);

        if (!openDeeplinkInternal(mContext, androidScheme)) {
            openDeeplinkInternal(mContext, googleplayUrl);
        }
    }

    /**
     * @param url the url for action(Deepllink or Play Store)
     *
     * @return if the action is executed return true. not executed or unexpected occurs return false.
     */
    private boolean openDeeplinkInternal(final Context context, String url) {

        // False is returned both for a url that Validator rejects and for any exception from
        // LinkActionManager.openDeeplink, which lets callers fall back to the store link.
        boolean result = false;

        if (!Validator.includeNullObjectOrEmptyString(url)) {

            try {
                LinkActionManager.openDeeplink(context, url);
                result = true;
            } catch (Exception e) {
                Log.i(PromotionWebView.class.getSimpleName(), "unable to open deeplink with url: " + url + " : " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space and the header layout does
     * not shift as history changes.
     */
    private void updateBackButtonVisibility(boolean show) {
        if (mBackButton != null) {
            mBackButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
