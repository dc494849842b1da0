/*
 * Binds a list of RowVideo items to row_video rows, showing each file's name, size text, an
 * hh:mm:ss duration and a thumbnail read from a cache file. getView reuses recycled rows through a
 * ViewHolder kept as the view tag, so child views are looked up only when a row is first inflated.
 */
package com.quatedex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.adapters.rows.RowVideo;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.utils.FileUtils;

import java.io.File;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Reassigned at the start of every getView call, so it carries no state from one row to the
     * next.
     */
    private ViewHolder viewHolder;
    private List<RowVideo> itemList;

    public VideoAdapter(Activity activity, List<RowVideo> itemList) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf gives the first equal element's position, so with equal items in the list the id
        // can be lower than position.
        return itemList.indexOf(getItem(position));
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_video, null);

            viewHolder.ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
            viewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            viewHolder.tvFileInfo = (TextView) convertView.findViewById(R.id.tvFileInfo);
            viewHolder.tvFileTime = (TextView) convertView.findViewById(R.id.tvFileTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RowVideo item = itemList.get(position);
        // Parsed as milliseconds and cut to whole seconds: "3725000" gives 3725 s, split into 1 h,
        // 2 min, 5 s and shown as "01:02:05".
        long duration = Long.parseLong(item.getFileDuration()) / 1000;

        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = duration % 60;

        String durationTime = String.format("%02d:%02d:%02d", hour, minute, second);

        viewHolder.tvFileName.setText(item.getFileName());
        viewHolder.tvFileTime.setText(durationTime);
        viewHolder.tvFileInfo.setText(item.getFileSize());

        // The thumbnail is looked up as a JPEG named by the file id in the cache folder under
        // FileUtils.folderSystem.
        File file = new File(FileUtils.folderSystem + "/Ciu/.data/Cache/" + item.getFileId() + ".jpg");
        PhotoDownloaderController.loadPhotoCenterCrop(activity, file, viewHolder.ivFileIcon, false);

        return convertView;
    }

    public class ViewHolder {
        public ImageView ivFileIcon;
        public TextView tvFileName;
        public TextView tvFileInfo;
        public TextView tvFileTime;

        public ViewHolder() {

        }
    }
}
