/*
 * Picks a camera preview or picture size from a device's supported list. The list is sorted by
 * ascending width, and the first size that is at least minWidthLimit wide and whose width/height
 * ratio is within 0.03 of pixelScale is returned. One lazily created instance serves all callers.
 */
package com.pribelio.doctor.view.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeHelper {
	
	private SizeComparator sizeComparator =new SizeComparator();
	
	private static CameraSizeHelper instance=null;
	
	private CameraSizeHelper(){}
	
	
	public static CameraSizeHelper getInstance(){
		
		if(instance==null){
			instance =new CameraSizeHelper();
		}
		
		return instance;
	}
	
	
	public Camera.Size findPreviewSize(List<Camera.Size> previewSizeList,float pixelScale,int minWidthLimit){
		
		// Sorting reorders the caller's list in place; because the order is ascending, the first
		// match is the narrowest acceptable size.
		Collections.sort(previewSizeList,sizeComparator);
		int finalid =0;
		int curid =0;
		for(Camera.Size item :previewSizeList){
			if(item.width>=minWidthLimit && this.isRatioMatch(item, pixelScale)){
				finalid=curid;
				break;
			}
			curid++;
		}
		
		// When nothing matches, finalid stays 0, so the narrowest size overall is returned; an
		// empty list makes get(0) throw.
		if(finalid!=previewSizeList.size()){
			return previewSizeList.get(finalid);
		}else{
			return previewSizeList.get(0);
		}
		
	}
	
	
	
	public boolean isRatioMatch(Camera.Size size,float scale){
		// Example: 1280x720 gives 1.778 and matches pixelScale 16/9 (1.778), while 1280x768 gives
		// 1.667 and fails.
		float deta = (float)size.width/(float)size.height;
		
		return Math.abs(deta-scale)<=0.03;
		
	}

	
	
	
	public Camera.Size findPictureSize(List<Camera.Size> pictureSizeList,float pixelScale,int minWidthLimit){
		
		Collections.sort(pictureSizeList,sizeComparator);
		int finalid =0;
		int curid =0;
		for(Camera.Size item :pictureSizeList){
			if(item.width>=minWidthLimit && this.isRatioMatch(item, pixelScale)){
				finalid=curid;
				break;
			}
			curid++;
		}
		if(finalid!=pictureSizeList.size()){
			return pictureSizeList.get(finalid);
		}else{
			return pictureSizeList.get(0);
		}
	}
	
	
	
	/**
	 * Raw Comparator, so compare casts both arguments to Camera.Size; it orders by width only, and
	 * the stable sort keeps sizes of equal width in their original order.
	 */
	public class SizeComparator implements Comparator{
		
		
		public int compareWidth(Camera.Size size1,Camera.Size size2){
			if(size1.width==size2.width){
				return 0;
			}else if(size1.width>size2.width){
				return 1;
			}
				
			return -1;
		}

		
		@Override
		public int compare(Object lhs, Object rhs) {
			
			return this.compareWidth((android.hardware.Camera.Size)lhs,(android.hardware.Camera.Size) rhs);
		}
		
	}
	
	
	
}
