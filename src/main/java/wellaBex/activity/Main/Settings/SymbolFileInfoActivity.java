/*
 * Lists the app's symbol files with their last update times and lets the user export one file or
 * all of them. onRefreshRequested turns the controller's key-to-time map into sorted ProductInfo
 * rows that ProductAdapter shows. An export first copies each source file to a local spot, then
 * opens a chooser that offers either a share target or a document picker. The result callback
 * writes the copies to the picked place and deletes them. Fields such as pendingItem,
 * itemsToOutput, currentFile and filesToShare carry state from each launch or permission request
 * to the callback that finishes it.
 */
package wellaBex.activity.Main.Settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import app.log.DebugLog;
import app.util2.DateUtils;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melreRen.base.MBkUIActivity;

/**
 * Screen built on MBkUIActivity's lifecycle hooks: getLayoutId, initViews, bindListeners and
 * setupStatusBar build the UI, and onRefreshRequested loads the data.
 */
public class SymbolFileInfoActivity extends MBkUIActivity
{
    private Toolbar toolbar = null;
    private View headerView = null;
    private TextView titleView = null;
    private RecyclerView recyclerView = null;
    private ProductAdapter adapter = null;
    private ArrayList<ProductInfo> products;
    /**
     * Local copy made by shareSingleFile; onOutputSingleResult reads it and deletes it, so it must
     * be set before createDocumentLauncher is launched.
     */
    private File currentFile=null;
    /**
     * Local copies made by shareAllFiles; onOutputAllResult either writes them to the chosen
     * folder or deletes them.
     */
    private ArrayList<File> filesToShare=null;
    /**
     * Row export that waits for the storage permission; onOutputPermissionResult resumes it after
     * a grant.
     */
    private OutputItem pendingItem = null;
    /**
     * Export list built from every product by the menu handler; shareAllFiles reads it, also when
     * it runs later from the permission callback.
     */
    private ArrayList<OutputItem> itemsToOutput = null;
    /**
     * Launchers are registered in field initializers because registerForActivityResult has to be
     * called before the activity is started. This one receives the chooser result for "export
     * all".
     */
    ActivityResultLauncher<Intent> shareLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onOutputAllResult);

    /**
     * Receives the chooser result for a single-file export; the picked document URI goes to
     * onOutputSingleResult.
     */
    ActivityResultLauncher<Intent> createDocumentLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onOutputSingleResult);

    /**
     * Callback used by ProductAdapter to pass a row's export item back to the activity.
     */
    interface OutputListener{
        void onOutputItem(OutputItem outputItem);
    }

    /**
     * Orders rows by market type first and number second (see compareProducts).
     */
    private Comparator<ProductInfo> comparator = (p1, p2) ->
            compareProducts(p1, p2);

    /**
     * Permission request for "export all"; the outcome goes to onOutputAllPermissionResult.
     */
    ActivityResultLauncher<String> storagePermissionLauncher=registerForActivityResult(new ActivityResultContracts.RequestPermission(),this::onOutputAllPermissionResult);

    /**
     * Permission request for a single row export; the outcome goes to onOutputPermissionResult.
     */
    ActivityResultLauncher<String> exportPermissionLauncher=registerForActivityResult(new ActivityResultContracts.RequestPermission(),this::onOutputPermissionResult);

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_symbol_file_info;
    }

    @Override
    protected void initViews()
    {
        // initialize view components.
        initToolbar();
        setTitleText();
        recyclerView=findViewById(R.id.recyclerview_symbol_file_info);
        // Clicks on a row's output button end up in shareSingleFile through this listener.
        adapter = new ProductAdapter(item->{
            shareSingleFile(item);
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners()
    {
        // set listeners to the view components in the activity.
        this.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    protected void setupContent(@NonNull FragmentManager fragmentManager)
    {
        // nothing to do
    }

    @Override
    protected void setupStatusBar(@NonNull ScreenAdapter screenAdapter)
    {
        // set size of views in the activity.
        if (this.toolbar!=null) {
            screenAdapter.adaptView(this.toolbar);
            // Keeps the toolbar's current measured height as its minimum height after the adapter
            // has resized it.
            this.toolbar.setMinimumHeight(this.toolbar.getHeight());
        }

        if (this.titleView!=null) {
            screenAdapter.adaptTextView(this.titleView);
        }

        // The title bar and header labels use the scaled adapter instead of the plain
        // ScreenAdapter passed in.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(SymbolFileInfoActivity.this);
        scaledAdapter.adaptView(findViewById(R.id.constraintlayout_title));

        // header view
        scaledAdapter.adaptTextView(findViewById(R.id.tvService));
        scaledAdapter.adaptTextView(findViewById(R.id.tvSectionID));
        scaledAdapter.adaptTextView(findViewById(R.id.tvUpdateTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppSettings appSettings=AppSettings.getInstance(this);
        if (appSettings.isScreenCaptureAllowed()==false) {
            // set this activity never captured by screen recorder of Android.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.iwow_menu_activity_symbol_file_info, menu);

        MenuItem item = menu.findItem(R.id.menu_outputAll);
        // The menu title is wrapped in a span so it can be drawn in the orange theme colour.
        SpannableString title = new SpannableString("匯出全部");
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mbkui_color_orange_e68c05)), 0, title.length(), 0);
        item.setTitle(title);

        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        boolean isHandled;

        // handle clicking on menu item.
        int id = item.getItemId();
        if (id == R.id.menu_outputAll) {
            // A new list is built on every click, so an export always reflects the current
            // products list.
            itemsToOutput=new ArrayList<>();
            for(ProductInfo info:products){
                // Each item pairs the export file name with the controller's path for that number
                // and market type.
                OutputItem outputItem = new OutputItem(buildExportFileName(info.getMarketName(),info.getNumber(),info.getUpdateTime()), this.controller.getSymbolFilePath(info.getNumber(),info.getMarketType()));
                itemsToOutput.add(outputItem);
            }
            if(itemsToOutput==null){
                isHandled=false;
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    ContextCompat.checkSelfPermission(
                            getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Below Android Q, copies go to external storage, so write permission is needed
                // first; onOutputAllPermissionResult calls shareAllFiles after a grant.
                storagePermissionLauncher.launch(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
                isHandled=false;
            }else{
                // From Q on, or with the permission already granted, the export starts right away.
                shareAllFiles();
                isHandled=true;
            }
        }else{
            isHandled = super.onOptionsItemSelected(item);
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);

        return isHandled;
    }

    @Override
    protected void onControllerReset()
    {
    }

    @Override
    protected void onSymbolsReady()
    {
    }

    @Override
    protected void onRefreshRequested()
    {
        // Each map key has the form "number_marketType" and maps to an update time in
        // yyyyMMddHHmmss form; ProductInfo parses both.
        Map<String,String> updateTimes = this.controller.getSymbolFileUpdateTimes();
        products=new ArrayList<>();
        for(String key:updateTimes.keySet()){
            ProductInfo info=new ProductInfo(key,updateTimes.get(key));
            products.add(info);
        }
        // Sorting by the comparator puts rows in market-type order, then number order, before the
        // adapter gets the list.
        Collections.sort(products,comparator);
        // The adapter keeps this same list instance, not a copy.
        adapter.setItems(products);
    }

    @Override
    protected void onAppClosing()
    {
    }


    // ---------- private methods ----------
    private void initToolbar()
    {
        // initialize view components in toolbar.
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            // A custom header layout is added inside the toolbar and its toolbar_title view is
            // used as the title, so the action bar's own title is hidden.
            this.headerView = LayoutInflater.from(this).inflate(R.layout.mbkapp_layout_toolbar_style_base, null);

            this.setSupportActionBar(this.toolbar);
            this.toolbar.addView(this.headerView);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            this.titleView = (TextView) this.headerView.findViewById(R.id.toolbar_title);
        }
    }

    /**
     * Copies the source file to a temporary export location under the given name and returns the
     * copy. From Q on, the copy goes to the app's internal files directory; below Q it goes to the
     * root of external storage. The method returns null only when the source file does not exist.
     * A copy error is logged, not thrown.
     */
    private File copyFileForShare(String filePath,String fileName) {
        File file = new File(filePath);
        if (file.exists()) {
            File outputFile;
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                outputFile = new File(getApplicationContext().getFilesDir(), fileName);
            }else {
                outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
            }
            FileInputStream in=null;
            OutputStream os=null;
            try {
                in = new FileInputStream(file);
                os = new FileOutputStream(outputFile);
                int b;
                byte[] buff = new byte[8192];
                while ((b = in.read(buff)) != -1) {
                    os.write(buff, 0, b);
                }
                os.flush();
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
            return outputFile;
        } else {
            return null;
        }
    }

    /**
     * A missing file is not an error: File.delete returns false, and that result is ignored.
     */
    private void deleteLocalFile(String filePath){
        try {
            File file = new File(filePath);
            file.delete();
        }catch(Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    private void deleteFiles(ArrayList<File> files){
        for(File oneFile:files){
            deleteLocalFile(oneFile.getAbsolutePath());
        }
    }

    /**
     * Finds the MIME type from the text after the last dot, so "a.b.json" gives "json". A name
     * with no dot gives an empty extension. Any extension that MimeTypeMap does not know falls
     * back to application/octet-stream.
     */
    private String getMimeType(String fileName) {
        String extension = "";

        int i = fileName.lastIndexOf('.');
        if (i >= 0) {
            extension = fileName.substring(i+1);
        }

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        if(mimeType==null){
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Builds "<name>_<number>_<time><ext>". The update time is reformatted from yyyyMMddHHmmss to
     * yyyy-MM-dd-HH-mm-ss. For example, a product with number 130 gets a name ending in ".db", and
     * number 5 gets one ending in ".json".
     */
    private String buildExportFileName(String fileType,int number,String updateTime){
        String fileName=String.format(Locale.getDefault(),"%s_%d_",fileType,number);
        fileName+=DateUtils.reformatDate(updateTime,
                "yyyyMMddHHmmss",
                "yyyy-MM-dd-HH-mm-ss");
        fileName+=(number==130)?".db":".json";
        return fileName;
    }
    /**
     * Handles the "export all" chooser. Returned data is used as a document tree URI, and each
     * local copy becomes a new file there. writeFileToStream also deletes each copy after writing
     * it.
     */
    private void onOutputAllResult(ActivityResult result) {
        try{
            Intent returnIntent = result.getData();
            if (returnIntent != null) {
                Uri dirPath = returnIntent.getData();
                DocumentFile dir = DocumentFile.fromTreeUri(getApplicationContext(), dirPath);
                if(dir!=null) {
                    DocumentFile newFile;
                    OutputStream os;
                    for (File oneFile : filesToShare) {
                        // The new document keeps the copy's file name and gets the MIME type
                        // derived from its extension.
                        newFile = dir.createFile(getMimeType(oneFile.getName()), oneFile.getName());
                        if (newFile != null) {
                            os = getContentResolver().openOutputStream(newFile.getUri());
                            writeFileToStream(oneFile.getAbsolutePath(),os);
                        }
                    }
                }
            }
            else {
                // No data came back, for example after a plain share or a cancel, so the local
                // copies are removed.
                deleteFiles(filesToShare);
            }
        }catch(IllegalArgumentException iae){
            deleteFiles(filesToShare);
        }catch (Exception e) {
            deleteFiles(filesToShare);
            Toast.makeText(getApplicationContext(), "something went wrong" + e.getMessage(), Toast.LENGTH_SHORT).show();
            DebugLog.logException("RDLog", e);
        }
    }

    /**
     * Handles the single-file chooser. Returned data is the document created through
     * ACTION_CREATE_DOCUMENT, and currentFile is streamed into it.
     */
    private void onOutputSingleResult(ActivityResult result) {
        try{
            Intent returnIntent = result.getData();
            if (returnIntent != null) {
                Uri fileName = returnIntent.getData();
                OutputStream os = getApplicationContext().getContentResolver().openOutputStream(fileName);
                writeFileToStream(currentFile.getAbsolutePath(),os);
            } else {
                // No data came back, so the local copy made for this export is deleted.
                deleteLocalFile(currentFile.getAbsolutePath());
            }
        }catch (Exception e) {
            deleteLocalFile(currentFile.getAbsolutePath());
            Toast.makeText(getApplicationContext(), "something went wrong" + e.getMessage(), Toast.LENGTH_SHORT).show();
            DebugLog.logException("RDLog", e);
        }
    }
    /**
     * Compares market type first. Only equal types fall through to the number. For example, (type
     * 16, number 5) sorts before (type 21, number 1), and (16, 2) before (16, 5).
     */
    private static int compareProducts(ProductInfo p1, ProductInfo p2){
        int result=Byte.compare(p1.getMarketType(),p2.getMarketType());
        if(result!=0){
            return result;
        }else{
            return Integer.compare(p1.getNumber(),p2.getNumber());
        }
    }

    /**
     * After a grant, the export uses the itemsToOutput list built by the menu click.
     */
    private void onOutputAllPermissionResult(Boolean isGranted){
        if (isGranted) {
            shareAllFiles();
        } else {
            // shouldShowRequestPermissionRationale returns false when the system will not show the
            // request again, for example after "don't ask again". In that case the dialog sends
            // the user to Settings.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showPermissionDialog();
            };
        }
    }

    private void onOutputPermissionResult(Boolean isGranted) {
        if (isGranted) {
            // pendingItem is cleared after use so a later grant cannot replay the same export.
            if(pendingItem!=null) {
                shareSingleFile(pendingItem);
                pendingItem=null;
            }
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog();
            };
        }
    }

    @SensorsDataInstrumented
    private void onNavigationClick(View v) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Copies a local file into the given stream. The finally block closes both streams and deletes
     * the local file, so the temporary copy is removed after success and after a logged failure.
     */
    private void writeFileToStream(String fileName,OutputStream outputStream){
        FileInputStream is=null;
        try {
            is=new FileInputStream(fileName);
            int b;
            byte[] buff = new byte[8192];
            while ((b = is.read(buff)) != -1) {
                outputStream.write(buff, 0, b);
            }
            outputStream.flush();
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        } finally {
            try {
                if(is!=null){
                    is.close();
                }
                if (outputStream!= null) {
                    outputStream.close();
                }
                deleteLocalFile(fileName);
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            }
        }
    }

    /**
     * Copies every item, then offers them as a multi-file share. A folder picker is added as an
     * extra chooser entry. Items whose source is missing are skipped with a toast naming the file.
     * The list of copies is kept in filesToShare for the result callback.
     */
    private void shareAllFiles(){
        ArrayList<Uri> uris = new ArrayList<Uri>();
        filesToShare=new ArrayList<File>();
        for(OutputItem item : itemsToOutput){
            String fileName = item.getName();
            File oneFile = copyFileForShare(item.getPath(), fileName);
            if(oneFile==null){
                Toast.makeText(getApplicationContext(), "檔案不存在:" + fileName, Toast.LENGTH_SHORT).show();
                continue;
            }
            filesToShare.add(oneFile);
            // Above Android N, a content URI from FileProvider is used. The authority must match
            // the app's FileProvider declaration. Older versions pass a plain file URI.
            Uri oneFileUri=(Build.VERSION.SDK_INT > Build.VERSION_CODES.N)? FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider", oneFile):Uri.fromFile(oneFile);
            uris.add(oneFileUri);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/json|application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, "所有商品檔");
        // Read permission lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Offered as an initial chooser entry; picking it returns a tree URI to onOutputAllResult.
        Intent exportIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        Intent[] extraIntents = new Intent[] {exportIntent};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Installs an empty VM policy, which drops any StrictMode checks, including the one
            // against exposing file URIs.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent chooser = Intent.createChooser(intent,"輸出檔案");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        shareLauncher.launch(chooser);
    }

    /**
     * Single-file form of shareAllFiles. It makes a local copy, stores it in currentFile and opens
     * a chooser. The chooser offers an ACTION_SEND share and a create-document entry, and the
     * result goes to onOutputSingleResult.
     */
    private void shareSingleFile(OutputItem item){
        String fileName = item.getName();
        File file = copyFileForShare(item.getPath(), fileName);
        if (file==null){
            Toast.makeText(getApplicationContext(), "檔案不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before launch because the result callback only receives the intent, not the file.
        currentFile=file;
        Uri uri = (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) ?
                FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", file):Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(fileName));
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
        exportIntent.setType(getMimeType(fileName));
        // The name from buildExportFileName is suggested as the new document's title.
        exportIntent.putExtra(Intent.EXTRA_TITLE, fileName);

        Intent[] extraIntents = new Intent[] {exportIntent};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent chooser = Intent.createChooser(intent,"輸出檔案");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        createDocumentLauncher.launch(chooser);
    }

    /**
     * Non-cancelable notice whose confirm button opens the system Settings screen, so the user can
     * enable the storage permission there.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle("訊息")
                .setCancelable(false)
                .setMessage("尚有權限被禁止，請開啟匯出檔案所需權限")
                .setPositiveButton(getString(R.string.mbkapp_string_dialog_confirm_text), new DialogInterface.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        dialogInterface.dismiss();

                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                }).create();
        // Button and message sizes can only be adapted once the dialog is shown, because those
        // views exist only then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnBuild = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ScreenAdapter screenAdapter = ScreenAdapter.getInstance(SymbolFileInfoActivity.this);
                screenAdapter.adaptButtonText(14.0, btnBuild);

                TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                screenAdapter = ScreenAdapter.getInstance(SymbolFileInfoActivity.this);
                screenAdapter.adaptTextViewText(14.0, tv);
            }
        });
        dialog.show();
    }

    private void setTitleText(){
        if (titleView != null) {
            titleView.setText("商品檔資訊");
        }
    }

    /**
     * One symbol file row parsed from a controller key. A key without exactly two "_"-separated
     * parts leaves number and market type at 0. A non-numeric part makes parseInt or parseByte
     * throw.
     */
    private static class ProductInfo {
        private int number=0;
        private byte marketType=0;
        private String marketName="";
        private String updateTime="";
        public ProductInfo(String key,String updateTime){
            String[] tokens=key.split("_");
            // For example, key "5_16" gives number 5 and market type 16.
            if(tokens.length==2){
                this.number=Integer.parseInt(tokens[0]);
                this.marketType=Byte.parseByte(tokens[1]);
            }
            this.updateTime=updateTime;
            // The market name is derived after parsing, so an unparsed key still gets a name, from
            // type 0.
            marketName=marketNameOf(marketType);
        }

        /**
         * Maps a market type code to its display name. Any code not listed falls back to the code
         * as text, so type 0 shows as "0".
         */
        private String marketNameOf(byte marketType) {
            switch(marketType){
                case 1:
                    return "期貨";
                case 6:
                    return "價差";
                case 16:
                    return "台股";
                case 65:
                    return "外匯";
                case 101:
                    return "國指";
                case 106:
                    return "國選";
                case 109:
                    return "台選";
                case 122:
                    return "興櫃";
                case 21:
                    return "美股";
                case 22:
                    return "港股";
            }
            return Byte.toString(marketType);
        }
        public int getNumber() {
            return number;
        }

        public byte getMarketType() {
            return marketType;
        }
        public String getMarketName() {
            return marketName;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
    /**
     * Holds an export file name and the source path it is copied from.
     */
    private static class OutputItem{
        private String name;
        private String path;
        public OutputItem(String name,String path){
            this.name=name;
            this.path=path;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Adapter whose rows show market name, number and update time, each with an output button that
     * starts that row's export.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

        private OutputListener listener;
        private List<ProductInfo> items = null;

        /**
         * Set in onCreateViewHolder before each holder is built, because the holder's constructor
         * scales its views with it.
         */
        private ScaledScreenAdapter themeHelper = null;


        ProductAdapter(OutputListener listener) {
            this.listener = listener;
            items = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            themeHelper = ScaledScreenAdapter.getScaledInstance(parent.getContext());
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbkui_layout_activity_symbol_file_info_item, parent, false);
            return new ProductViewHolder(view);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<ProductInfo> newItems) {
            // Replaces the list reference and redraws all rows; no diff is computed.
            this.items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            private TextView serviceView;
            private TextView sectionIdView;
            private TextView updateTimeView;
            private Button outputButton;

            public ProductViewHolder(View itemView) {
                super(itemView);
                serviceView = itemView.findViewById(R.id.tv_service);
                sectionIdView = itemView.findViewById(R.id.tv_section_id);
                updateTimeView = itemView.findViewById(R.id.tv_update_time);
                outputButton = itemView.findViewById(R.id.btn_output);

                // fit screen size (scale) of view components
                themeHelper.adaptView(itemView.findViewById(R.id.constraintlayout_root));
                themeHelper.adaptTextView(serviceView);
                themeHelper.adaptTextView(sectionIdView);
                themeHelper.adaptTextView(updateTimeView);
                themeHelper.adaptButton(outputButton);
            }

            /**
             * The click listener is reset on each bind, so a recycled holder always exports the
             * product it currently shows.
             */
            public void bind(ProductInfo product) {
                serviceView.setText(product.getMarketName());
                sectionIdView.setText(String.format(Locale.getDefault(),"%d",product.getNumber()));
                // Converts the stored yyyyMMddHHmmss time to yyyy/MM/dd HH:mm:ss for display.
                updateTimeView.setText(DateUtils.reformatDate(product.getUpdateTime(),
                        "yyyyMMddHHmmss",
                        "yyyy/MM/dd HH:mm:ss"));
                outputButton.setOnClickListener(view->onOutputClick(product, view));
            }

            @SensorsDataInstrumented
            private void onOutputClick(ProductInfo product, View v) {
                // The item is stored on the activity so a permission grant can resume this export
                // later through onOutputPermissionResult.
                SymbolFileInfoActivity.this.pendingItem = new OutputItem(buildExportFileName(product.getMarketName(),product.getNumber(),product.getUpdateTime()),controller.getSymbolFilePath(product.getNumber(),product.getMarketType()));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        ContextCompat.checkSelfPermission(
                                getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    exportPermissionLauncher.launch(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    );
                } else{
                    // Without a permission wait, the export goes straight through the listener to
                    // shareSingleFile.
                    listener.onOutputItem(pendingItem);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }
}
