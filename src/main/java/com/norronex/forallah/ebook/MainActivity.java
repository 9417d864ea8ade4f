/*
 * Shows a searchable list of text items read from an XML file, with favourites, category filters,
 * audio playback and a paywall that keeps unlicensed users to the first five matches of any list.
 * On creation, raw resources are copied into app storage once and parsed into AllData. Every
 * search, tab change or category tap then rebuilds a filtered list through LoadData. A licence
 * flag lives in a small text file: CheckIsActive reads it, and OpenBuyNow runs a flow that texts a
 * random PIN, checks the typed PIN, then charges through a billing endpoint before writing the
 * flag. Toggling a favourite updates the in-memory items and the parsed JDOM document, which is
 * then written back over the XML file.
 */
package com.norronex.forallah.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class MainActivity extends Activity {
    /**
     * Current audio player, or null when nothing is playing; onClick releases it before making a
     * new one, and the completion listener clears it.
     */
    MediaPlayer player;
    private ListView myList;
    /**
     * Latest result of LoadData; each entry is a fresh copy rather than the AllData object, so its
     * IsActive setting never touches AllData.
     */
    private ArrayList<DicItem> nameList;
    private MyCustomAdapter defaultAdapter;
    private MyCustomAdapter defaultAdapter_fav;
    private EditText yourEditText;
    private PopupWindow popupWindow;
    private PopupWindow BuyWindow;
    /**
     * Parsed document kept from xmlReader so onFavClick can edit its attributes and write it back;
     * null until xmlReader succeeds.
     */
    private Document doc;
    private ListView myListfav;
    /**
     * The exact first line the licence file must hold for the app to count as active; Activate
     * writes it and LoadActivation compares against it.
     */
    private static String SuccessCode = "1";
    private publics appinfo = new publics();
    /**
     * Set true only when the delayed purchase popup from onStart fires.
     */
    private boolean alreadyloaded = false;
    /**
     * Last PIN texted to the user, always four digits once generatePIN has run; btnSendCode
     * compares the typed code with it.
     */
    private String LastCode = "";
    /**
     * Every item in document order; onFavClick relies on index i here matching the i-th child of
     * doc's root, which holds because xmlReader adds exactly one item per child in order.
     */
    private ArrayList<DicItem> AllData = new ArrayList<DicItem>();
    Boolean Success;


    /******************************************Active Manageing************************************/
    private Boolean CheckIsActive() {
        // Wraps LoadActivation so any unexpected exception counts as inactive; it re-reads the
        // file on every call, including once per matching item in LoadData.
        Boolean result = false;
        try {
            result = LoadActivation();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Writes the flag first, then reloads the full list so entries past the fifth are rebuilt with
     * IsActive true.
     */
    private void SaveActivation() {
        Activate();
        LoadData("");
    }

    private void Activate() {
        try {
            String data = SuccessCode;

            // The file name is appended straight onto this directory path string, exactly as
            // LoadActivation and CopyData do, so all three use the same file.
            File external_file = new File(getApplicationContext().getFilesDir() + "/xml");
            String path = external_file.getPath();
            String filePath = path + "isactive.txt";

            // Replaces any existing content; an IOException is only logged, so a failed write
            // leaves the app inactive on the next check.
            Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath), "UTF-8"));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only the first line of the licence file is read; a missing or unreadable file returns false.
     */
    private Boolean LoadActivation() {
        FileInputStream is = null;
        BufferedReader br = null;
        String result = "";
        try {
            File external_file = new File(getApplicationContext().getFilesDir() + "/xml");
            String path = external_file.getPath();
            is = new FileInputStream(path + "isactive.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // An empty file gives null here; the equals call below then throws, and CheckIsActive
            // reports that as inactive.
            result = br.readLine();
        } catch (IOException ex) {

            return false;
        } catch (Exception ex) {

            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
            }
        }
        // Exact string comparison, so any extra characters on the line make the app inactive.
        if (result.equals(SuccessCode)) {
            return true;
        } else {
            return false;
        }
    }

    //***************************************Code Managing*******************************************//
    //**************************1-Generate code**********************************//
    public void generatePIN() {
        // nextInt(9000) yields 0 to 8999; adding 1000 gives 1000 to 9999, so the PIN always has
        // four digits (0 becomes "1000", 8999 becomes "9999").
        int random = new SecureRandom().nextInt(9000) + 1000;
        LastCode = String.valueOf(random);
    }

    //**************************1-Send code**************************************//
    public Boolean SendPINCODE(String Mobile) {
        // permitAll lifts StrictMode's network check so the blocking HTTP call below can run on
        // the calling thread, which is the UI thread when a button listener calls this.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpclient = new DefaultHttpClient();
        // Each call makes a new PIN, so a later tap replaces LastCode and the code in any earlier
        // text no longer matches.
        generatePIN();
        // The text is already percent-encoded, and the PIN is appended right after it so the
        // message ends with the code.
        String Message = "How%20to%20say%20Activation%20code%20is%0A%0A";
        // Only the mobile number passes through Uri.encode; the other query values are inserted as
        // they stand.
        String API = "http://billing.example/TPInt.aspx?method=ONETIMEPINCODESTEP&serviceid=YOUR_SERVICE_ID&mobilenumber=" + Uri.encode(Mobile) + "&pincode=" + Message + LastCode;
        HttpPost httppost = new HttpPost(API);

        String responseBody = "";
        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body for 2xx replies and throws otherwise; both
            // catches leave responseBody empty, which counts as not sent.
            responseBody = httpclient.execute(httppost, responseHandler);
            Log.d("test", responseBody);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        Boolean result;
        // The whole body must match, ignoring case; any other reply means failure.
        if (responseBody.toUpperCase().equals("MESSAGE_SENT")) {
            result = true;
        } else {
            result = false;
        }
        return result;

    }

    //**************************1-Check money*********************//
    public Boolean SendMoney(String Mobile) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpclient = new DefaultHttpClient();
        // Only the mobile number is sent; this request carries no PIN.
        HttpPost httppost = new HttpPost("http://billing.example/TPInt.aspx?method=ONETIMEBILLING&serviceid=YOUR_SERVICE_ID&mobilenumber=" + Uri.encode(Mobile));

        String responseBody = "";
        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = httpclient.execute(httppost, responseHandler);
            Log.d("test", responseBody);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        Boolean result;
        // Only a body of BALANCE_DETECTED, in any case, counts as a successful charge.
        if (responseBody.toUpperCase().equals("BALANCE_DETECTED")) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs on every return to the foreground; while inactive it schedules the purchase popup 5000
     * ms later, and OpenBuyNow dismisses any open one, so repeated starts still show a single
     * popup.
     */
    protected void onStart() {
        super.onStart();
        Boolean IsActive = CheckIsActive();
        if (IsActive == false) {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    alreadyloaded = true;
                    OpenBuyNow();
                }
            }, 5000);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        yourEditText = findViewById(R.id.editText);
        // Search is enabled only for licensed users; this runs once per onCreate, and
        // SaveActivation does not change the field.
        Boolean ISActive = CheckIsActive();
        if (ISActive == false) {
            yourEditText.setEnabled(false);
        } else {
            yourEditText.setEnabled(true);
        }

        yourEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters AllData by title substring, ignoring case, and rebuilds
                // the main list's adapter.
                LoadData(yourEditText.getText().toString());
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
        // Each of these three buttons opens a fixed page in whatever app handles ACTION_VIEW for
        // it.
        final ImageButton btnweb = findViewById(R.id.btnweb);
        btnweb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.publisher.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        final ImageButton btntwitter = findViewById(R.id.btntwitter);
        btntwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://twitter.com/example_publisher");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        final ImageButton btninst = findViewById(R.id.btninst);
        btninst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/example_publisher");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        TabHost tabHost = findViewById(R.id.tabHost);
        // setup is needed before adding tabs because this TabHost is not hosted by a TabActivity.
        tabHost.setup();
        TabHost.TabSpec spec1 = tabHost.newTabSpec("tababout");
        spec1.setIndicator("   ");
        spec1.setContent(R.id.tababout);


        TabHost.TabSpec spec2 = tabHost.newTabSpec("tabsettings");
        spec2.setIndicator("   ");
        spec2.setContent(R.id.tabsettings);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("tabfav");
        spec3.setIndicator("   ");
        spec3.setContent(R.id.tabfav);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("tabdic");
        spec4.setIndicator("   ");
        spec4.setContent(R.id.tabdic);

        TabHost.TabSpec spec5 = tabHost.newTabSpec("tabfnd");
        spec5.setIndicator("   ");
        spec5.setContent(R.id.tabfnd);

        // The order of adding sets the tab indices (0 about, 1 settings, 2 fav, 3 dic, 4 fnd);
        // onBackPressed and onCatClick rely on 3 and 4.
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        tabHost.addTab(spec5);
        TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.i("TabId :", tabId);
                if (alreadyloaded) {
                    if (!CheckIsActive()) {

                    }
                }

                // onCatClick sets ShowCat just before switching to tab 4, so that switch keeps the
                // category list LoadData already built instead of replacing it with every item;
                // the flag is used once and cleared.
                if (ShowCat) {
                    ShowCat = false;
                } else if (tabId.equals("tabfnd")) {
                    LoadData("");
                }
                // The favourites tab rebuilds its list each time it opens, so toggles made in item
                // popups show up.
                if (tabId.equals("tabfav")) {
                    LoadData("*fav");
                }

            }
        };

        tabHost.setOnTabChangedListener(onTabChangeListener);
        tabHost.setCurrentTab(3);

        // Both copies come before LoadData so xmlReader finds its file; CopyData skips files that
        // already exist, so saved favourites and the licence flag survive restarts.
        CopyData(R.raw.data, "data.xml", "xml");
        CopyData(R.raw.isactive, "isactive.txt", "xml");
        LoadData("");
    }

    /**
     * Copies a raw resource into the given folder only when the target file is missing.
     */
    private void CopyData(int ID, String Name, String Folder) {
        boolean exist = false;
        // mkdir returns false when the directory already exists, so the "not created" log is
        // expected on every launch after the first.
        boolean success = (new File(getApplicationContext().getFilesDir() + "/" + Folder)).mkdir();
        if (!success) {
            Log.w("directory not created", "directory not created");
        } else {
            Log.w("directory created", "directory created");

        }
        File external_file = new File(getApplicationContext().getFilesDir() + "/" + Folder);
        String path = external_file.getPath();
        File f = new File(path + Name);
        exist = f.exists();
        if (exist == true) {
            Log.w("File exists", "File exists");
        } else {
            Log.w("File Not exists", "File Not exists");

            try {
                f.createNewFile();
                // FileWriter encodes with the platform default charset, and
                // byteArrayOutputStream.toString below decodes with the same one (UTF-8 on
                // Android), so the text passes through unchanged.
                FileWriter filewriter = new FileWriter(f);
                BufferedWriter out = new BufferedWriter(filewriter);
                InputStream inputStream = getResources().openRawResource(ID);
                System.out.println(inputStream);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();


                try {
                    // Reads one byte at a time into memory; if a read fails, the bytes read so far
                    // are still written below.
                    int i = inputStream.read();
                    while (i != -1) {
                        byteArrayOutputStream.write(i);
                        i = inputStream.read();
                    }
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                out.write(byteArrayOutputStream.toString());
                out.flush();
                out.close();
                filewriter.close();
                Log.w("File Created", "File Created");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a fresh purchase popup on every call, first dismissing one that is already showing.
     */
    public void OpenBuyNow() {
        if (BuyWindow != null && BuyWindow.isShowing()) {
            BuyWindow.dismiss();
            BuyWindow = null;
        }
        // initialize a pop up window type
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.buynow, null);
        BuyWindow = new PopupWindow(
                popupView,
                LayoutParams.FILL_PARENT ,
                LayoutParams.FILL_PARENT);
        // Focus lets the popup's text fields take keyboard input and receive the back key.
        BuyWindow.setFocusable(true);
        ImageButton btnGetCode = (ImageButton) popupView.findViewById(R.id.btnGetCode);
        ImageButton btnSendCode = (ImageButton) popupView.findViewById(R.id.btnSendCode);
        ImageButton btnStore = (ImageButton) popupView.findViewById(R.id.btnStore);
        ImageButton btnMobile = (ImageButton) popupView.findViewById(R.id.btnMobile);
        final EditText txtCode = (EditText) popupView.findViewById(R.id.txtCode);
        // Initial state shows the mobile field and the buy choice. The steps are: btnMobile opens
        // pnlMobile, btnGetCode texts a PIN and swaps to pnlSendCode, and btnSendCode checks the
        // PIN and charges.
        txtCode.setVisibility(View.GONE);
        final EditText txtMobile = (EditText) popupView.findViewById(R.id.txtMobile);
        txtMobile.setVisibility(View.VISIBLE);
        final LinearLayout pnlMobile = (LinearLayout) popupView.findViewById(R.id.pnlMobile);
        pnlMobile.setVisibility(View.GONE);
        final LinearLayout pnlBuy = (LinearLayout) popupView.findViewById(R.id.pnlBuy);
        pnlBuy.setVisibility(View.VISIBLE);
        final LinearLayout pnlSendCode = (LinearLayout) popupView.findViewById(R.id.pnlSendCode);
        pnlSendCode.setVisibility(View.GONE);
        final LinearLayout pnlGetCode = (LinearLayout) popupView.findViewById(R.id.pnlGetCode);
        pnlGetCode.setVisibility(View.VISIBLE);


        final LinearLayout pnlWait = (LinearLayout) popupView.findViewById(R.id.pnlWait);
        pnlWait.setVisibility(View.GONE);
        btnStore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The store option opens this app's store listing and closes the popup.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.norronex.forallah.ebook");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                BuyWindow.dismiss();
                BuyWindow = null;
            }
        });
        btnMobile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pnlMobile.setVisibility(View.VISIBLE);
                pnlMobile.requestLayout();
                // INVISIBLE keeps pnlBuy's space in the layout, unlike GONE.
                pnlBuy.setVisibility(View.INVISIBLE);
                pnlBuy.requestLayout();
            }
        });
        btnGetCode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final String Mobile = txtMobile.getText().toString();
                if (Mobile == "") {
                    ShowAlert("خطأ", "رجاء كتابة رقم موبايل صحيح يبدأ ب 971");
                } else if (Mobile.startsWith("971") == false) {
                    ShowAlert("خطأ", "رجاء كتابة رقم موبايل صحيح يبدأ ب 971");
                } else {
                    // The wait panel is shown before the blocking network call and hidden again on
                    // both outcomes.
                    pnlWait.setVisibility(View.VISIBLE);
                    pnlWait.requestLayout();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (SendPINCODE(Mobile)) {
                        pnlWait.setVisibility(View.GONE);
                        ShowAlert("تأكيد", "تم ارسال كود للتأكيد في رسالة نصية");
                        pnlGetCode.setVisibility(View.GONE);
                        pnlSendCode.setVisibility(View.VISIBLE);
                        txtCode.setVisibility(View.VISIBLE);
                        // txtMobile is only hidden; its text stays and is read again by
                        // btnSendCode.
                        txtMobile.setVisibility(View.GONE);
                    } else {
                        pnlWait.setVisibility(View.GONE);
                        ShowAlert("فشل", "فشلت عملية الإرسال.تأكد من ادخال رقم اتصالات و من الإنترنت");
                    }
                }

            }
        });
        btnSendCode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final String Mobile = txtMobile.getText().toString();
                String Code = txtCode.getText().toString();
                // The typed code must equal LastCode exactly, e.g. LastCode "4821" matches only
                // "4821".
                if (Code.equals(LastCode)) {
                    pnlWait.setVisibility(View.VISIBLE);
                    pnlWait.requestLayout();
                    Success = false;
                    Handler handler = new Handler();
                    // The charge runs 100 ms later on this thread's Handler, after the wait panel
                    // has had a chance to show, because SendMoney blocks while it waits for the
                    // server.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Success = SendMoney(Mobile);
                            if (Success) {
                                // The flag is written and the list reloaded only after a
                                // BALANCE_DETECTED reply.
                                SaveActivation();
                                pnlWait.setVisibility(View.GONE);
                                ShowAlert("نجاح", "تمت عملية الترخيص بنجاح");
                                BuyWindow.dismiss();
                                BuyWindow = null;

                            } else {
                                pnlWait.setVisibility(View.GONE);
                                ShowAlert("فشل", "تأكد من وجود رصيد كافي");
                            }
                        }
                    }, 100);


                } else {
                    ShowAlert("خطأ", "كود التأكيد غير مطابق للكود في الرسالة");
                }
            }
        });

        LinearLayout popup_bg = (LinearLayout) popupView.findViewById(R.id.buynow_bg);
        // Tapping the popup's background layout closes it.
        popup_bg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                BuyWindow.dismiss();
                BuyWindow = null;
            }
        });
        BuyWindow.setOutsideTouchable(false);
        TabHost mRootView = (TabHost) findViewById(R.id.tabHost);
        // Shown over the tab host, centred, with an offset of 100 by 150.
        BuyWindow.showAtLocation(mRootView, Gravity.CENTER, 100, 150);
        BuyWindow.setOutsideTouchable(false);
    }

    /**
     * Shows a one-button dialog whose OK handler does nothing beyond the dialog closing.
     */
    private void ShowAlert(String Title, String Content) {

        AlertDialog alertDialog = new AlertDialog.Builder(
                MainActivity.this).create();

        // Setting Dialog Title
        alertDialog.setTitle(Title);

        // Setting Dialog Message
        alertDialog.setMessage(Content);


        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Parses data.xml into AllData, one item per child of the root, taking Title, isFav,
     * SentenceID and ChapterID attributes plus the element text.
     */
    public void xmlReader() {
        try {

            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            File external_file = new File(getApplicationContext().getFilesDir() + "/xml");
            String path = external_file.getPath();
            File f = new File(path + "data.xml");

            doc = builder.build(f);

            Element rootNode = doc.getRootElement();

            // The list is replaced, not appended to; if building the document throws, AllData
            // keeps its previous contents.
            AllData = new ArrayList<DicItem>();
            DicItem tmpItem = new DicItem();
            List<Element> dicElements = rootNode.getChildren();
            for (int i = 1; i <= dicElements.size(); i++) {
                Element dicElement = dicElements.get(i - 1);

                tmpItem.Title = dicElement.getAttributeValue("Title");
                // parseBoolean is true only for "true" in any case, so a missing attribute gives
                // false.
                tmpItem.IsFav = Boolean.parseBoolean(dicElement.getAttributeValue("isFav"));
                // A missing or non-numeric SentenceID or ChapterID makes parseInt throw
                // NumberFormatException, which neither catch handles.
                tmpItem.ID = Integer.parseInt(dicElement.getAttributeValue("SentenceID"));
                tmpItem.CatID = Integer.parseInt(dicElement.getAttributeValue("ChapterID"));
                tmpItem.Data = dicElement.getText();
                AllData.add(tmpItem);
                // A new object for each element keeps the list entries distinct.
                tmpItem = new DicItem();
            }

        } catch (IOException io) {
            io.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Find selects the mode: "" lists all items, "*fav" favourites, "*cat" plus a number one
     * category, and any other text a title substring match.
     */
    private void LoadData(String Find) {
        // Parsing is lazy; while the list stays empty, every call parses again.
        if (AllData.size() == 0) {
            xmlReader();
        }
// create a nameList and fill it with the matching items
        nameList = new ArrayList<DicItem>();
        // Fields are copied into a new item so setting IsActive never changes the shared AllData
        // entries.
        DicItem tmpItem = new DicItem();
        int addedcount = 0;
        for (int i = 1; i <= AllData.size(); i++) {
            DicItem dicElement = AllData.get(i - 1);
            tmpItem.Title = dicElement.Title;
            tmpItem.ID = dicElement.ID;
            tmpItem.Data = dicElement.Data;
            tmpItem.CatID = dicElement.CatID;
            tmpItem.IsFav = dicElement.IsFav;
            Boolean addThis = false;
            if (Find == "") {
                addThis = true;
            }
            if (Find == "*fav") {
                if (tmpItem.IsFav) {
                    addThis = true;
                }
            } else if (Find.startsWith("*cat")) {
                // "*cat7" gives 7; a suffix that isn't a number makes parseInt throw.
                int CatID = Integer.parseInt(Find.replace("*cat", ""));
                if (tmpItem.CatID == CatID) {
                    addThis = true;
                }
            } else {
                if (tmpItem.Title.toLowerCase().contains(Find.toLowerCase())) {
                    addThis = true;
                }
            }
            // While unlicensed, matches are counted in document order: the first five are active
            // and the rest are not, so with 8 matches entries 1 to 5 open normally and 6 to 8 open
            // the purchase popup.
            if (addThis) {
                addedcount = addedcount + 1;
                if (!CheckIsActive()) {
                    if (addedcount > 5) {
                        tmpItem.IsActive = false;
                    } else {
                        tmpItem.IsActive = true;
                    }
                } else {
                    tmpItem.IsActive = true;
                }
                nameList.add(tmpItem);
            }
            tmpItem = new DicItem();
        }
        defaultAdapter = new MyCustomAdapter(this, nameList);
        // Both adapters wrap the same nameList; the favourites result goes to listfav, and every
        // other mode to the main list.
        if (Find == "*fav") {
            defaultAdapter_fav = new MyCustomAdapter(this, nameList);
            myListfav = findViewById(R.id.listfav);
            myListfav.setAdapter(defaultAdapter);
        } else {
            defaultAdapter = new MyCustomAdapter(this, nameList);
            myList = findViewById(R.id.list);
            myList.setAdapter(defaultAdapter);
        }
    }

    /**
     * Back closes the item popup first, then the purchase popup, then returns to tab 3, and only
     * from tab 3 asks whether to quit.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (BuyWindow != null && BuyWindow.isShowing()) {
            BuyWindow.dismiss();
        } else {
            TabHost tabHost = findViewById(R.id.tabHost);
            if (tabHost.getCurrentTab() != 3) {
                tabHost.setCurrentTab(3);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so only its two buttons close the exit prompt.
                builder.setCancelable(false);
                builder.setMessage("هل ترغب في غلق البرنامج?");
                builder.setPositiveButton("نعـــم",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.setNegativeButton("لا",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    public void onShowItemClick(View v) {
        // The tapped view's tag must hold a DicItem, or this cast throws.
        final DicItem dicitem = (DicItem) v.getTag();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Inactive items (the sixth match onwards while unlicensed) open the purchase popup
        // instead of the item.
        if (dicitem.IsActive) {
            // initialize a pop up window type
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup, null);
            popupWindow = new PopupWindow(
                    popupView,
                    LayoutParams.FILL_PARENT ,
                    LayoutParams.FILL_PARENT);

            ImageButton btnDismiss = popupView.findViewById(R.id.dismiss);
            btnDismiss.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
            LinearLayout popup_bg = popupView.findViewById(R.id.popup_bg);
            popup_bg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
            TextView txtDic = popupView.findViewById(R.id.txtDic);
            TextView txtTitle = popupView.findViewById(R.id.txtTitle);
            ToggleButton itemFav = popupView.findViewById(R.id.lstFav2);

            ImageButton itemPlay = popupView.findViewById(R.id.btnPlay2);
            ImageView imgtype = popupView.findViewById(R.id.imgtype);
            Resources res = getResources();
            // Each known CatID maps to an index in catpictures, e.g. CatID 7 gives index 2; any
            // other CatID leaves myicon null and clears the background.
            TypedArray pics = res.obtainTypedArray(R.array.catpictures);
            Drawable myicon = null;
            if (dicitem.CatID == 5) {
                myicon = pics.getDrawable(0);
            } else if (dicitem.CatID == 9) {
                myicon = pics.getDrawable(1);
            } else if (dicitem.CatID == 7) {
                myicon = pics.getDrawable(2);
            } else if (dicitem.CatID == 17) {
                myicon = pics.getDrawable(3);
            } else if (dicitem.CatID == 11) {
                myicon = pics.getDrawable(4);
            } else if (dicitem.CatID == 8) {
                myicon = pics.getDrawable(5);
            } else if (dicitem.CatID == 6) {
                myicon = pics.getDrawable(6);
            } else if (dicitem.CatID == 14) {
                myicon = pics.getDrawable(7);
            } else if (dicitem.CatID == 15) {
                myicon = pics.getDrawable(8);
            } else if (dicitem.CatID == 13) {
                myicon = pics.getDrawable(9);
            } else if (dicitem.CatID == 10) {
                myicon = pics.getDrawable(10);
            } else if (dicitem.CatID == 16) {
                myicon = pics.getDrawable(11);
            }
            // The TypedArray must not be used after recycle, so every drawable is fetched first.
            pics.recycle();
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imgtype.setBackground(myicon);
            } else {
                imgtype.setBackgroundDrawable(myicon);
            }
            txtTitle.setText(dicitem.Title);
            itemFav.setEnabled(dicitem.IsActive);
            itemPlay.setEnabled(dicitem.IsActive);
            txtDic.setText(dicitem.Data);
            txtDic.setTextColor(Color.BLACK);

            itemFav.setChecked(dicitem.IsFav);
            // The toggle's tag is the same DicItem object held in nameList, so onFavClick flips
            // the item shown in the list too.
            itemFav.setTag(dicitem);
            // The play button's tag becomes a raw resource name, e.g. ID 42 gives "sn_42", which
            // onClick looks up.
            itemPlay.setTag("sn_" + dicitem.ID.toString());

            LinearLayout btnOpenPopup = findViewById(R.id.lstDicItem);
            popupWindow.setOutsideTouchable(false);
            // Anchored under the lstDicItem view in the activity layout, shifted by -100 and -150.
            popupWindow.showAsDropDown(btnOpenPopup, -100, -150);
            popupWindow.setOutsideTouchable(false);
        } else {
            OpenBuyNow();
        }
    }

    /**
     * One-use flag that tells the tab listener to keep a category list built just before switching
     * to tab 4.
     */
    private Boolean ShowCat = false;

    public void onCatClick(View v) {
        // The tag is expected in the "*cat" plus number form that LoadData parses, e.g. "*cat7".
        String Cat = v.getTag().toString();
        LoadData(Cat);
        TabHost tabHost = findViewById(R.id.tabHost);
        ShowCat = true;
        // Switching to tab 4 fires the tab listener, which clears ShowCat instead of reloading
        // every item.
        tabHost.setCurrentTab(4);
    }

    /**
     * Fills a send intent from the subject and body fields; the message/rfc822 type limits the
     * chooser to apps that handle mail.
     */
    public void onSendClick(View v) {
        final String to = "support@publisher.example";
        TextView emailSubject = findViewById(R.id.emailSubject);
        TextView emailBody = findViewById(R.id.emailBody);
        final String subject = emailSubject.getText().toString();
        final String message = emailBody.getText().toString();
        Intent email = new Intent(Intent.ACTION_SEND);
		/* Fill it with Data */
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

		/* Send it off to the Activity-Chooser */
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "قم باختيار خادم الإرسال"));
    }


    public void onClick(View v) {
        // The tag names a raw resource; getIdentifier returns 0 when no resource has that name.
        String soundName = v.getTag().toString();
        int soundId = getResources().getIdentifier(soundName, "raw", getPackageName());
        // Any earlier playback is stopped and released first, so only one player exists at a time.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        try {
            // create returns an already prepared player, or null if the resource can't be opened.
            player = MediaPlayer.create(this, soundId);
            player.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion and clearing the field means the next onClick skips
                    // the stop and release.
                    mp.release();
                    player = null;
                }
            });
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
    }

    /**
     * Finds the element whose SentenceID matches the tapped item, flips the favourite in three
     * places (the tapped item, the AllData entry at the same index and the isFav attribute), then
     * rewrites the whole file pretty-printed.
     */
    public void onFavClick(View v) {
        DicItem dicitem = (DicItem) v.getTag();
        Integer dicID = dicitem.ID;
        Element rootNode = doc.getRootElement();
        List<Element> dicElements = rootNode.getChildren();
        for (int i = 1; i <= dicElements.size(); i++) {
            Element dicElement = dicElements.get(i - 1);
            DicItem tmpDic = AllData.get(i - 1);
            // The Integer is unboxed, so this compares numbers rather than object identity.
            if (dicID == Integer.parseInt(dicElement.getAttributeValue("SentenceID"))) {
                try {
                    if (dicitem.IsFav) {
                        dicitem.IsFav = false;
                        tmpDic.IsFav = false;
                        dicElement.getAttribute("isFav").setValue("false");
                    } else {
                        dicitem.IsFav = true;
                        tmpDic.IsFav = true;
                        dicElement.getAttribute("isFav").setValue("true");
                    }

                    XMLOutputter xmlOutput = new XMLOutputter();
                    xmlOutput.setFormat(Format.getPrettyFormat());

                    File external_file = new File(getApplicationContext().getFilesDir() + "/xml");
                    String path = external_file.getPath();

                    // Written to the same path that xmlReader reads, so the next launch loads the
                    // updated favourites.
                    FileWriter writer = new FileWriter(path + "data.xml");
                    xmlOutput.output(doc, writer);
                    writer.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
                // Only the first element with a matching SentenceID is changed.
                break;
            }
        }
    }
}
