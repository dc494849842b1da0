package com.quatedex.photopicker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatedex.R;
import com.quatedex.photopicker.adapters.PhotoAdapter;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.photopicker.bean.PhotoSerializable;
import com.quatedex.utils.DPIUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.staggeredgridview.StaggeredGridView;

import java.util.List;

/**
 * The photos of one album, as a grid of square cells. The list comes in the arguments under
 * "list"; PhotoAdapter handles the taps and reports selections to the activity.
 */
public class FragmentPhoto extends Fragment {

	public interface OnPhotoSelectClickListener {
		void onPhotoSelectClickListener(List<PhotoInfo> photoInfos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_picker_fragment_photo, container, false);
		StaggeredGridView gv = (StaggeredGridView) view.findViewById(R.id.gv);

		List<PhotoInfo> list = ((PhotoSerializable) getArguments().getSerializable("list")).getList();
		int imageWidth = (ScreenUtils.getScreenWidth(getActivity()) - DPIUtils.dpToPx(getActivity(), 40)) / 3;
		gv.setAdapter(new PhotoAdapter(getActivity(), getFragmentManager(), list, gv, imageWidth));
		return view;
	}
}
