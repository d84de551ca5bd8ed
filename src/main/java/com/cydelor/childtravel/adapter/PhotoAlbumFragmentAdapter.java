/*
 * Two-page pager for a photo album. Page 0 is a PhotoAlbumLeftFragment with images grouped per
 * picture record, and page 1 is a PhotoAlbumRightFragment with one flat list of all images. When a
 * PhotoAlbumBean is given, both pages take their data from its getData() result. Otherwise they
 * use lists that the constructor builds from the raw record list with check and checkTotal.
 * Fragments are cached by position, as in the other pager adapter.
 */
package com.cydelor.childtravel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydelor.childtravel.bean.ActivityPictureDataBean;
import com.cydelor.childtravel.bean.ImageBean;
import com.cydelor.childtravel.bean.PhotoAlbumBean;
import com.cydelor.childtravel.bean.PhotoAlbumDataNewBean;
import com.cydelor.childtravel.fragment.PhotoAlbumLeftFragment;
import com.cydelor.childtravel.fragment.PhotoAlbumRightFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoAlbumFragmentAdapter extends FragmentStatePagerAdapter {
	private HashMap<Integer, Fragment> cache=new HashMap<Integer, Fragment>();
	PhotoAlbumBean bean;
	ArrayList<PhotoAlbumDataNewBean> newList;
	ArrayList<ImageBean> totalList;
	
	public PhotoAlbumFragmentAdapter(FragmentManager fm,PhotoAlbumBean bean,ArrayList<ActivityPictureDataBean> list) {
		super(fm);
		this.bean=bean;
		// A null record list leaves newList and totalList null, and with a null bean those nulls
		// are passed to the fragments.
		if(list!=null){
			newList=check(list);
			totalList=checkTotal(list);
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if(cache.containsKey(position)){
			fragment=cache.get(position);
		}else{
			fragment=null;
			switch (position) {
			case 0:
				if(bean==null){
					fragment = new PhotoAlbumLeftFragment(newList);
				}else{
					fragment = new PhotoAlbumLeftFragment(bean.getData().getNewest());
				}
				break;
			case 1:
				if(bean==null){
					fragment=new PhotoAlbumRightFragment(totalList);
				}else{
					fragment = new PhotoAlbumRightFragment(bean.getData().getTotal());
				}
				break;
			}
			cache.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	/**
	 * Builds one entry per picture record that has at least one image, keeping its time, activity
	 * id and its own images. Records with no images are skipped.
	 */
	public ArrayList<PhotoAlbumDataNewBean> check(ArrayList<ActivityPictureDataBean> list){
		ArrayList<PhotoAlbumDataNewBean> bean=new ArrayList<PhotoAlbumDataNewBean>();
		for(int i=0;i<list.size();i++){
			PhotoAlbumDataNewBean b=new PhotoAlbumDataNewBean();
			b.setTime(list.get(i).getAddtime());
			b.setActId(list.get(i).getActId().toString());
			if(list.get(i).getImage().size()>0){
				// Each kept record is wrapped in a one-item list, so checkTotal flattens only that
				// record. For example, a record with 3 images yields an entry holding 3
				// ImageBeans.
				b.setImage(checkTotal(new ArrayList<ActivityPictureDataBean>(list.subList(i, i + 1))));
				bean.add(b);
			}
		}
		return bean;
	}
	
	/**
	 * Flattens every record's images in order into ImageBeans built from each image's toString.
	 * Records with 2 and 3 images give 5 beans, and an empty list gives an empty result.
	 */
	public ArrayList<ImageBean> checkTotal(ArrayList<ActivityPictureDataBean> list){
		ArrayList<ImageBean> bean=new ArrayList<ImageBean>();
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).getImage().size();j++){
				ImageBean bean2=new ImageBean();
				bean2.setImage(list.get(i).getImage().get(j).toString());
				bean.add(bean2);
			}
		}
		return bean;
	}

}
