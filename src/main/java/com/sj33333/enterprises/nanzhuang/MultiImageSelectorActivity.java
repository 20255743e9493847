/*
 * Lets the user choose pictures from the device's image store and returns their paths to the
 * caller. onCreate reads the extras, builds a done label and a three-column grid in code, loads
 * the image paths once, then serves the grid from the Cells adapter. Taps change the shared
 * selected list, which both the done label and the cell dimming read. Results leave only through
 * deliver: from the done label, from a single-mode tap, or from a camera shot returned in
 * onActivityResult. When enabled, the camera cell takes grid position 0, so every image index is
 * offset by one.
 */
package com.sj33333.enterprises.nanzhuang;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures among the device's images (newest first), optionally with a camera cell first.
 * Multiple mode (select_count_mode 1) allows up to max_select_count pictures and ends with "完成";
 * single mode ends with the first tap. Answers RESULT_OK with the files' paths under select_result.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean camera;
    private boolean multi;
    private int max;
    private File photo;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        // A missing mode extra counts as multiple mode; any value other than 1 gives single mode.
        multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        // Single mode caps the selection at 1; multiple mode takes max_select_count, or 9 when it
        // is absent. With a cap of 0, every tap on an unselected picture in multiple mode shows
        // the limit toast.
        max = multi ? getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9) : 1;
        // Converts 12 dp to pixels; at density 2.0 the padding is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new TextView(this);
        done.setGravity(Gravity.END);
        done.setPadding(pad, pad, pad, pad);
        // Single mode hides the done label because a tap there delivers at once.
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection leaves the screen open rather than answering with no paths.
                if (!selected.isEmpty()) {
                    deliver(selected);
                }
            }
        });
        root.addView(done);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Zero height with weight 1 makes the grid fill all the space below the done label.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Images are loaded before the adapter is set, so its first count already includes them;
        // the query runs on the main thread.
        loadImages();
        final BaseAdapter adapter = new Cells();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (camera && position == 0) {
                    takePhoto();
                    return;
                }
                // Removes the camera offset; with the camera cell shown, position 1 is images[0].
                String path = images.get(position - (camera ? 1 : 0));
                if (!multi) {
                    selected.add(path);
                    deliver(selected);
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < max) {
                    selected.add(path);
                } else {
                    SJExApi.toast(MultiImageSelectorActivity.this, "最多选择" + max + "张");
                }
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
        showCount();
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA};
        // Paths come from the DATA column, newest first by DATE_ADDED; try-with-resources closes
        // the cursor, and a null cursor simply yields no images.
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows whose file is not on disk are skipped, so the grid lists only files present
                // at load time.
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        } catch (RuntimeException e) {
            // A failing query keeps whatever rows were already read and shows a toast instead of
            // crashing.
            SJExApi.toast(this, "无法读取图片");
        }
    }

    private void showCount() {
        // Shows the count over the cap; two of nine chosen reads (2/9).
        done.setText("完成(" + selected.size() + "/" + max + ")");
    }

    private void takePhoto() {
        // The shot goes to a timestamp-named file in the app cache and is kept in photo so
        // onActivityResult can check it.
        photo = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content URI from the FileProvider whose authority is the package
        // name plus ".fileProvider"; getUriForFile throws if no such provider covers the cache
        // directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A shot is delivered only if the camera answered OK and the file exists; it is sent
        // alone, not added to the grid selection.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null && photo.isFile()) {
            ArrayList<String> shot = new ArrayList<>();
            shot.add(photo.getPath());
            deliver(shot);
        }
    }

    /** Answers with the chosen pictures and closes. */
    protected void deliver(ArrayList<String> paths) {
        // The paths go under select_result, and finish closes the screen right after.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }

    private class Cells extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell when the camera cell is shown.
            return images.size() + (camera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are squares a third of the grid width; before the grid has been measured, 240
            // px is used.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            if (camera && position == 0) {
                // A new view is built for every position and convertView is ignored, so no
                // recycled cell carries an old image or alpha.
                TextView cell = new TextView(MultiImageSelectorActivity.this);
                cell.setText("拍照");
                cell.setGravity(Gravity.CENTER);
                cell.setBackgroundColor(Color.LTGRAY);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return cell;
            }
            String path = images.get(position - (camera ? 1 : 0));
            ImageView cell = new ImageView(MultiImageSelectorActivity.this);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Selected pictures are dimmed to half opacity; the notifyDataSetChanged after each
            // tap redraws this.
            cell.setAlpha(selected.contains(path) ? 0.5f : 1f);
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).into(cell);
            return cell;
        }
    }
}
