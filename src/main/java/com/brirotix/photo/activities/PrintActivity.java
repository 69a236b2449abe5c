/*
 * Lays out repeated copies of one photo on a chosen paper size and exports the sheet as a JPEG or
 * as a PDF. onCreate reads the photo's size in millimetres. setupControls then works out how many
 * copies fit at the current gap, wires the row, column and gap controls, and draws a preview. Each
 * control change updates rows, columns or gaps and calls refreshPreview, which allocates a fresh
 * page bitmap that printBitmap paints with the grid. Sizes are kept in PDF points (1/72 inch) and
 * become pixels at 96 per inch only when bitmaps are drawn. The save tasks share the
 * progressDialog field and the page fields.
 */
package com.brirotix.photo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brirotix.photo.BitmapHolder;
import com.brirotix.photo.PaperCatalog;
import com.brirotix.photo.PaperFormat;
import com.brirotix.photo.PhotoStorage;
import com.brirotix.photo.rd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PrintActivity extends AppCompatActivity{

    public Dialog paperDialog;
    private EditText searchBox;
    private ListView paperListView;
    private PaperFormatAdapter paperFormatAdapter;
    /**
     * Backs the paper dialog's list and is replaced each time the dialog opens.
     */
    private ArrayList<PaperFormat> paperFormat = new ArrayList<>();
    ImageView previewImgView;
    TextView headersize;
    /**
     * Holds the decoded photo, but printBitmap stores its scaled copy back here, so after the
     * first draw it holds the item-sized version until setupControls decodes the file again.
     */
    Bitmap bmp;

    /**
     * Page size in points, A4 until a paper is picked in the dialog.
     */
    Rectangle pageSize = PageSize.A4;
    PaperCatalog paperCatalog = new PaperCatalog();

    /**
     * maxRows and maxColumns are the pickers' upper bounds; photoWidth and photoHeight are whole
     * millimetres set in onCreate.
     */
    int maxRows,maxColumns, photoWidth,photoHeight;
    int rows, columns;
    /**
     * Spacing in points, put between copies and also before the first row and the first column; it
     * comes from the seek bar's millimetre value.
     */
    float gaps ;
    float pageWidth,pageHeight;
    float itemWidth, itemHeight;
    Bitmap pageBitmap;
    /**
     * Only assigned on decodeBitmap's fallback path.
     */
    BitmapFactory.Options options;
    ProgressDialog progressDialog;

    /**
     * Paints rows by columns copies onto pageBitmap and returns that same bitmap. Copy x starts at
     * x*itemWidth + (x+1)*gaps. For a 35 mm wide photo (99.21 pt) and a 5 mm gap (14.17 pt),
     * column 2 starts at 198.42 + 42.51 = 240.93 pt, which is 321 px.
     */
    private Bitmap printBitmap() {
        Canvas canvas = new Canvas(pageBitmap);
        // The page is filled white on every call, so copies from an earlier, larger layout don't
        // remain when rows or columns shrink. pageBitmap must already exist at page size;
        // refreshPreview creates it.
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();

        canvas.drawBitmap(pageBitmap, matrix, null);
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < columns; x++) {
                // The result replaces bmp, so later copies and later redraws scale from the
                // already resized photo rather than from the file.
                bmp = scaleBitmap(bmp, pointsToPixels(itemWidth), pointsToPixels(itemHeight));
                canvas.drawBitmap(bmp, pointsToPixels((x * itemWidth) + (x + 1) * gaps), pointsToPixels((y * itemHeight) + (y + 1) * gaps), null);// photo
            }
        return pageBitmap;
    }

    /**
     * Runs writePdf off the UI thread with the current rows, columns and gap. A thrown exception
     * becomes a null result, which onPostExecute reports as an error toast; on success the
     * activity is passed to BitmapHolder.afterPdfSaved.
     */
    private class PdfCreateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {


                // The cast truncates the gap in points, e.g. 14.17 becomes 14.
                writePdf(BitmapHolder.createPdfFileName(), PrintActivity.this.rows,PrintActivity.this.columns,(int)PrintActivity.this.gaps);

            } catch (Exception e) {
                progressDialog.dismiss();
                return null;
            }
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("PDFFileDone: ", "Done!");
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(PrintActivity.this, R.string.error_while_saving, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(PrintActivity.this, "PDF saved successfully!", Toast.LENGTH_SHORT).show();
            BitmapHolder.afterPdfSaved(PrintActivity.this);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background work starts; every task that starts
            // replaces the shared field.
            progressDialog = new ProgressDialog(PrintActivity.this);
            progressDialog.setMessage("PDF Generating, please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }


    }

    /**
     * Writes the current layout as a JPEG into PhotoStorage.imageFolder, then offers open, share
     * or close in the saved dialog.
     */
    private class SaveJpgTask  extends AsyncTask<String, Void, String> {
        File folder = new File(PhotoStorage.imageFolder);
        File jpgFile;
        @Override
        protected String doInBackground(String... params) {

            // Any file already at this path is removed before the new stream is opened.
            if(jpgFile.exists()){
                jpgFile.delete();
            }


            // A write error returns null, and onPostExecute shows it instead of the saved dialog.
            try (FileOutputStream out = new FileOutputStream(jpgFile)) {
                printBitmap();
                // Quality 100 is the highest JPEG setting the compressor accepts.
                pageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(PrintActivity.this, R.string.error_while_saving, Toast.LENGTH_LONG).show();
            } else {
                showSavedDialog(jpgFile);
            }
            // Dismissed on both paths, after the toast or the saved dialog has been set up.
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so jpgFile is set by the time the
            // background work uses it. The millisecond timestamp keeps names distinct between
            // saves.
            folder.mkdirs();

            String fileName= "Print-"+System.currentTimeMillis()+".jpg";
            jpgFile = new File(folder, fileName);
            progressDialog = new ProgressDialog(PrintActivity.this);
            progressDialog.setMessage("Saving JPG image, please wait...");

            // printBitmap runs in the background on the shared bitmaps, so the controls that
            // redraw them stay covered until it ends.
            progressDialog.setCancelable(false);


            progressDialog.setIndeterminate(false);
            progressDialog.show();

        }
    }

    /**
     * Ignores the clicked View and only starts the JPEG save task.
     */
    public void saveAsImage(View view){
        new SaveJpgTask().execute();
    }

    /**
     * Opens an iText Document of pageSize over a file in PhotoStorage.pdfFolder, re-encodes the
     * photo as PNG for iText, and adds the same Image object once per grid cell at a new absolute
     * position. Any failure is rethrown as a RuntimeException, and the finally block closes the
     * document on both paths.
     */
    public void writePdf(String fileName, float row, float column, int fixedGap) {
        Document pdfDocument = new Document(pageSize);
        try {
            File pdfFile = new File(PhotoStorage.pdfFolder, fileName);
            File folder = new File(PhotoStorage.pdfFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(pdfFile);
            PdfWriter.getInstance(pdfDocument, out);
            pdfDocument.open();
            // Decoded again from the file at full size rather than taken from bmp, so the PDF does
            // not use the pixel-scaled preview copy.
            Bitmap photo = BitmapFactory.decodeFile(PreviewActivity.lastImagePath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Image image = Image.getInstance(byteArray);
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < column; j++) {

                    image.scaleAbsolute(itemWidth, itemHeight);
                    // PDF coordinates start at the bottom-left corner of the page
                    image.setAbsolutePosition(j * itemWidth + fixedGap * (j+1), pageHeight - (fixedGap * (i+1) + itemHeight * (i+1)));

                    pdfDocument.add(image);
                }
            }

        } catch (Exception e) {
            Log.e("PDFCreator", "ioException:" + e);
            // PdfCreateTask reports the failure instead of a saved PDF.
            throw new RuntimeException(e);
        } finally {

            pdfDocument.close();
        }


    }

    /**
     * 72 points per inch over 25.4 mm per inch, so 35 mm gives 99.21 pt and 45 mm gives 127.56 pt.
     */
    public float mmToPoints(float mm) {
        return ((mm * 72.0f) / 25.4f);
    }

    /**
     * Inverse of mmToPoints.
     */
    public float pointsToMm(float pt) {
        return (pt * 25.4f) / 72.0f;
    }


    /**
     * Assumes 96 pixels per inch and truncates, so A4 at 595 x 842 pt becomes 793 x 1122 px.
     */
    public int pointsToPixels(float pt) {
        return (int) ((pt * 96.0f) / 72.0f);
    }


    /**
     * Scales each axis separately, so the output takes exactly the requested size whatever the
     * source's aspect ratio. Filtering is off. The input may be recycled, so callers must keep
     * only the returned bitmap.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        float scaleX = newWidth / (float) width;
        float scaleY = newHeight / (float) height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);

        // The original bitmap is no longer needed, so it is recycled to free up memory, unless
        // createBitmap handed it back unchanged because it already had the new size
        if (scaledBitmap != bitmapToScale) bitmapToScale.recycle();
        return scaledBitmap;
    }

    /**
     * Tries a full-size decode first. On OutOfMemoryError it retries with inSampleSize 2, which
     * halves each dimension, and it returns null if that retry throws an Exception.
     */
    public Bitmap decodeBitmap(String file){
        Bitmap bitmap = null;
        try{
            bitmap= BitmapFactory.decodeFile(file);
        }catch(OutOfMemoryError e){
            try{

                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(file, options);
            }catch(Exception e2){bitmap=null;}
        }
        return bitmap;
    }

    /**
     * Decodes the photo into bmp, computes item sizes and the largest grid for the current
     * pageSize and gap, resets both pickers to that maximum and installs the listeners. It runs
     * from onCreate and again after each paper pick; the listener setters replace the earlier
     * listeners on the same views.
     */
    public void setupControls(File file){
        previewImgView  = findViewById(R.id.imgViewPrev);

        bmp = decodeBitmap(file.getAbsolutePath());

        NumberPicker rowsPicker = findViewById(R.id.per_row);
        NumberPicker columnsPicker = findViewById(R.id.per_cell);
        SeekBar viewGap = findViewById(R.id.gap);

        TextView rowcellTextView = findViewById(R.id.maxRowCellTV);
        TextView viewGapStatus = findViewById(R.id.gap_status);
        Button btnCreatePdf = findViewById(R.id.mak_pdf);

        viewGap.setMax(50);
        // The starting gap is the seek bar's current progress in whole millimetres.
        gaps = mmToPoints(viewGap.getProgress());
        viewGapStatus.setText("\u254b   "+ viewGap.getProgress()+"mm");

        itemWidth = mmToPoints(photoWidth);
        itemHeight = mmToPoints(photoHeight);

        pageWidth = pageSize.getWidth();
        pageHeight = pageSize.getHeight();
        // Floor of page size over item plus gap. A 35 x 45 mm photo on A4 fits 5 columns and 6
        // rows at 0 mm, but only 5 rows at 5 mm, because 842 / 141.73 = 5.94.
        maxColumns =(int) (pageWidth / (itemWidth + gaps));
        maxRows =(int) (pageHeight / (itemHeight + gaps));
        // The grid starts at the most copies that fit.
        rows = maxRows;
        columns = maxColumns;
        rowcellTextView.setText("For this gap, max copies are ("+maxRows+"x"+maxColumns+")\nScroll up/down numbers to change values for rows/columns");


        // A minimum of 1 keeps at least one copy in each direction.
        rowsPicker.setMinValue(1);
        columnsPicker.setMinValue(1);
        rowsPicker.setMaxValue(maxRows);
        columnsPicker.setMaxValue(maxColumns);
        rowsPicker.setValue(maxRows);
        columnsPicker.setValue(maxColumns);

        rowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                rows = numberPicker.getValue();
                refreshPreview();
            }
        });

        columnsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                columns = numberPicker.getValue();
                refreshPreview();
            }
        });

        // A gap change resets both pickers to the new maxima, so the rows and columns the user had
        // chosen are replaced.
        viewGap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gaps = mmToPoints(progress);
              viewGapStatus.setText("\u254b   "+ viewGap.getProgress()+"mm");

                maxColumns =(int) (pageWidth / (itemWidth + gaps));
                maxRows =(int) (pageHeight / (itemHeight + gaps));

                rowcellTextView.setText("For this gap, max copies are ("+maxRows+"x"+maxColumns+")");


                // The maxima are set before the values, because NumberPicker clamps a value to its
                // current range.
                rowsPicker.setMaxValue(maxRows);
                columnsPicker.setMaxValue(maxColumns);
                rowsPicker.setValue(maxRows);
                columnsPicker.setValue(maxColumns);

                // Read back from the pickers so that rows and columns hold the values after
                // clamping.
                rows = rowsPicker.getValue();
                columns = columnsPicker.getValue();


                refreshPreview();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        btnCreatePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new PDF task using whatever rows, columns and gap are
                // current.
                new PdfCreateTask().execute();
            }
        });



        // Draws the first preview once all fields above are set.
        refreshPreview();

    }

    public void openFile(File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, the file is exposed through a FileProvider whose authority is the
        // package name plus ".provider"; older versions use a plain file URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file) :
                Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");
        // Lets the receiving viewer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Offers three buttons. SHARE does not read the saved file; it redraws the page through
     * shareImage.
     */
    public void showSavedDialog(File file){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomDialogLight);
        dialog.setTitle("Done!");
        dialog.setMessage("File Generated in: "+file.getAbsolutePath());

        dialog.setNegativeButton("OPEN", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                openFile(file);
                dialog.dismiss();
            }
        }).setNeutralButton("SHARE", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                shareImage();
                dialog.dismiss();
            }
        })
                .setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();



    }



    public void loadAd(){
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void shareImage(){
        try {
            // Redraws the page on the UI thread, stores it in MediaStore under the title "Title"
            // and shares the returned content URI through a chooser. Any exception on this path
            // shows an "Error" toast.
            Bitmap bmp = printBitmap();
            Intent iShare = new Intent(Intent.ACTION_SEND);
            iShare.setType("image/jpeg");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            iShare.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Title", null)));

            startActivity(Intent.createChooser(iShare, "Select"));

        }catch (Exception e){
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
    }
public void refreshPreview(){

        // A new bitmap at page size in pixels is allocated on every call, so a change of paper
        // takes effect; Glide then shows the bitmap printBitmap returns.
        pageBitmap = Bitmap.createBitmap(pointsToPixels(pageSize.getWidth()), pointsToPixels(pageSize.getHeight()), Bitmap.Config.ARGB_8888);

        Glide.with(getApplicationContext()).load(printBitmap()).into(previewImgView);
    }

    /**
     * Builds the dialog anew on each call; typing in its search box filters the adapter on every
     * keystroke.
     */
    public void choosePaperSize(View v){
        paperDialog = new Dialog(this,R.style.CustomDialogTheme);
        this.paperDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.paperDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.paperDialog.setContentView(R.layout.paper_format_size_dialog);
        this.searchBox = this.paperDialog.findViewById(R.id.etSearch);
        this.searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PrintActivity.this.paperFormatAdapter.getFilter().filter(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.paperListView = this.paperDialog.findViewById(R.id.lvProducts);

        this.paperFormat.clear();
        // The list shown comes from PaperCatalog.getAll.
        this.paperFormat = PaperCatalog.getAll();

        this.paperFormatAdapter = new PaperFormatAdapter(this, this.paperFormat);
        this.paperListView.setAdapter(this.paperFormatAdapter);
        WindowManager.LayoutParams wmlp = this.paperDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation_;
        this.paperDialog.show();
        this.paperDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /**
     * fullList holds every format and filteredList the ones shown; both start as the same list.
     * Row positions always index filteredList.
     */
    public class PaperFormatAdapter extends BaseAdapter implements Filterable {
        private ArrayList<PaperFormat> fullList;
        private ArrayList<PaperFormat> filteredList;


        LayoutInflater inflater;

        public PaperFormatAdapter(Context context, ArrayList<PaperFormat> list) {
            this.fullList = list;
            this.filteredList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the PaperFormat.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }



        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Runs on the UI thread, so the list is swapped and the rows redrawn there.
                    filteredList = (ArrayList<PaperFormat>) results.values;

                    notifyDataSetChanged();
                }
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    ArrayList<PaperFormat> tempfilteredList = new ArrayList<PaperFormat>();

                    // Rebuilds fullList from the shown list if it was null.
                    if (fullList == null) {
                        fullList = new ArrayList<PaperFormat>(filteredList);
                    }

                    // Empty search text shows every format.
                    if (constraint == null || constraint.length() == 0) {
                        results.values = fullList;
                        results.count = fullList.size();
                    } else {

                        // Case-insensitive prefix match: "let" matches a name "Letter", but "ter"
                        // does not.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < fullList.size(); i++) {
                            String name = fullList.get(i).name;

                            if (name.toLowerCase().startsWith(constraint.toString()) ) {
                                tempfilteredList.add(fullList.get(i));
                            }
                        }


                        results.count = tempfilteredList.size();
                        results.values = tempfilteredList;
                    }
                    return results;
                }
            };
            return filter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PaperFormatViewHolder holder;

            // Inflates only when no row is recycled; reused rows carry their holder in the tag.
            if (convertView == null) {
                holder = new PaperFormatViewHolder();
                convertView = inflater.inflate(R.layout.paper_size_list_item, null);

                holder.llnContainer =  convertView.findViewById(R.id.llContainer);
                holder.tvName =  convertView.findViewById(R.id.tvName);
                holder.tvSize =  convertView.findViewById(R.id.tvPrice);
                holder.tvInches =  convertView.findViewById(R.id.tvInches);


                convertView.setTag(holder);
            } else {
                holder = (PaperFormatViewHolder) convertView.getTag();
            }
            holder.tvName.setText(filteredList.get(position).name);
            holder.tvSize.setText(filteredList.get(position).getSize());
            holder.tvInches.setText(filteredList.get(position).getInches());
            // The listener is set again on every bind, so it captures this row's current position
            // in filteredList.
            holder.llnContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A pick replaces pageSize and updates the header and the question text.
                    // refreshPreview then runs before setupControls recomputes the grid limits for
                    // the new paper.
                    pageSize=filteredList.get(position).getPageSize();
                    if(paperDialog!=null) {
                        paperDialog.dismiss();
                    }

                    headersize.setText( filteredList.get(position).getLabel()+"\n"+ filteredList.get(position).getSize());
                    ((TextView)findViewById(R.id.print_question)).setText("How many copies do you want on "+filteredList.get(position).getLabel()+" paper?");
                    refreshPreview();
                    // Decodes the photo again from lastImagePath, which replaces the scaled bmp.
                    setupControls(new File(PreviewActivity.lastImagePath));
                }
            });


            return convertView;
        }

        private class PaperFormatViewHolder {
            LinearLayout llnContainer;
            TextView tvName, tvSize,tvInches;

        }



    }



    public void goBack(View view){
        // Closes this screen and returns to the previous one.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        headersize =findViewById(R.id.headertext);
        // The header starts at A4 to match pageSize's default.
        headersize.setText( paperCatalog.find("A4").getLabel()+"\n"+ paperCatalog.find("A4").getSize());




        File file = new File(PreviewActivity.lastImagePath);
        String fileName = file.getName();

        // Uses OrientationActivity.photoInfo when it is set, and otherwise parses the file name.
        if(OrientationActivity.photoInfo==null) {
            String[] parts = fileName.split("_");

            // The name's first two underscore-separated parts are read as width and height in
            // millimetres, e.g. "35_45_x.jpg" gives 35 and 45.
            this.photoWidth = Integer.valueOf(parts[0]);
            photoHeight = Integer.valueOf(parts[1]);

        }
        else{
            this.photoWidth = OrientationActivity.photoInfo.getWidth();
            photoHeight = OrientationActivity.photoInfo.getHeight();
        }

        // Needs photoWidth and photoHeight to be set first, because it converts them to item
        // sizes.
        setupControls(file);
        loadAd();


    }
}
