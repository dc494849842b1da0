/*
 * Binds each menu row to a grid cell. getView inflates row_main_menu only when no recycled view is
 * given, keeps its icon and label views in a ViewHolder set as the view's tag, and then fills both
 * from the row at that position.
 */
package cogm.iphogggnex.cameraproffgg.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cogm.iphogggnex.cameraproffgg.R;
import cogm.iphogggnex.cameraproffgg.adapters.rows.RowMainMenu;

import java.util.List;

/**
 * Square main menu cells, cellWidth on a side, each with its icon and label. Shows the caller's
 * list without copying it, so a changed icon shows after notifyDataSetChanged.
 */
public class MainMenuAdapter extends BaseAdapter {

    /**
     * Holds the two child views found once per inflated cell, so rebinding a recycled cell needs
     * no findViewById.
     */
    public class ViewHolder {
        public ImageView iv;
        public TextView tv;
    }

    /**
     * Only the holder of the cell bound last, overwritten by each getView call.
     */
    private ViewHolder viewHolder;
    private LayoutInflater layoutInflater;
    private List<RowMainMenu> listData;
    private int cellWidth;

    public MainMenuAdapter(Activity activity, List<RowMainMenu> listData, int cellWidth) {
        layoutInflater = LayoutInflater.from(activity);
        this.listData = listData;
        this.cellWidth = cellWidth;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.row_main_menu, null);
            // Inflating with a null parent drops the root's layout params, so the size is set
            // here: a cellWidth of 200 gives a 200 by 200 cell.
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled views alike, so a reused cell never keeps the previous
        // row's icon or label.
        RowMainMenu rowMainMenu = listData.get(position);
        viewHolder.iv.setImageResource(rowMainMenu.getEffectAvatar());
        viewHolder.tv.setText(rowMainMenu.getEffectName());

        return convertView;
    }
}
