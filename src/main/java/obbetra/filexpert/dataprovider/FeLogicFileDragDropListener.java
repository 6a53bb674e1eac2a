/*
 * Handles drag-and-drop for file items. A view tagged with Integer 0 is the delete target: its
 * icon switches between pressed and normal while a drag is over it, and a drop there deletes
 * through FileOperator. Any other view is a possible destination. Its path comes from a list or
 * grid holder's image tag, or from a tree item's DropData node. A drop onto a directory runs
 * FileOperator's copy/cut step and then its paste step. setTarget must be called before the drag
 * starts, because the drop checks and the shadow builders both read the targets and fromtree it
 * stores.
 */
package obbetra.filexpert.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.DragEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnDragListener;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dataprovider.search.SearchResultDataProvider;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.BaseFragment.Node;
import obbetra.filexpert.pagertab.BaseFragment.TreeAdapter;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FileOperator;

public class FeLogicFileDragDropListener implements OnDragListener{
	
	/**
	 * Provider this listener belongs to. Its type decides whether a drop on the delete target
	 * deletes anything, and it hides the delete view when the drag ends.
	 */
	private LegacyDataProviderBase attachedProvider;
	/**
	 * Files being dragged. If null, getDragShadowBulder picks the app-icon shadow, and a drop onto
	 * a directory does nothing.
	 */
	private List<FeLogicFile> targets;
	/**
	 * Tree node the drag started from. When non-null, a directory drop pastes with a callback that
	 * removes this node from the tree.
	 */
	private Node fromtree = null;

	public FeLogicFileDragDropListener(LegacyDataProviderBase attachedProvider) {
		this.attachedProvider = attachedProvider;
	}
	
	/**
	 * Leaves fromtree as it was, so a node from an earlier tree drag still selects the tree paste
	 * path.
	 */
	public void setTarget(List<FeLogicFile> targets) {
		this.targets = targets;
	}
	
	public void setTarget(List<FeLogicFile> targets,Node from) {
		this.targets = targets;
		this.fromtree = from;
	}
	
	public List<FeLogicFile> getData(){
		return targets;
	}
	
	/**
	 * Returns true for every handled action, including ACTION_DRAG_STARTED, which Android requires
	 * before it sends this view any further drag events; unknown actions return false.
	 */
	private boolean deleteOnDrag(View view, DragEvent event) {
		boolean ret = true;
		int action = event.getAction();
		ImageView iv = (ImageView)view.findViewById(R.id.img_del_files);
		switch(action) {
		 case DragEvent.ACTION_DRAG_STARTED:
			 break;
		 case DragEvent.ACTION_DRAG_ENTERED:
			 iv.setImageResource(R.drawable.drag_drop_press);
			 view.invalidate();
			 break;
		 case DragEvent.ACTION_DROP:
			 // Only local and search-result providers delete on drop. The delete call gets
			 // FileLister's current provider, not attachedProvider.
			 if((attachedProvider instanceof LocalFileDataProviderBase) || (attachedProvider instanceof SearchResultDataProvider)){
				 FileOperator.deleteProcessFirstStep(FileLister.getInstance().getCurrentProvider());//delete
			 }
			 break;
		 case DragEvent.ACTION_DRAG_ENDED:
			iv.setImageResource(R.drawable.drag_drop_nomal);
			// Runs on ACTION_DRAG_ENDED whether the drop landed here or not, so the delete view is
			// hidden after every drag.
			attachedProvider.showDeleteView(false);
			view.invalidate();
			break;
		 case DragEvent.ACTION_DRAG_EXITED:
			 iv.setImageResource(R.drawable.drag_drop_nomal);
			 view.invalidate();
			 break;
		 case DragEvent.ACTION_DRAG_LOCATION:
			 break;
		 default:
			ret = false;
			break;
		}
		return ret;
	}
	
	private boolean fileCopyCutOnDrag(View view,DragEvent event) {
		int action = event.getAction();
		// Read again on every event; only the drop step uses it, to choose between list and grid
		// holders.
		FeDataProvider cyeProvider = FileLister.getInstance().getCurrentProvider();
		boolean ret = true;
		
		switch (action) {
           case DragEvent.ACTION_DRAG_STARTED:
        	    break;
           case DragEvent.ACTION_DRAG_LOCATION:
        	   break;
           case DragEvent.ACTION_DRAG_EXITED:
        	   if(isTreeLayout(view)){
        		   // 0000 is the integer 0, a fully transparent ARGB color, so this clears the
        		   // highlight; both branches do the same thing.
        		   view.setBackgroundColor(0000);
        	   }else{
        		   view.setBackgroundColor(0000);
        	   }  
        	   view.invalidate();
        	   break;
           case DragEvent.ACTION_DROP:
        	    String cyeDest = null;
        	    // list mode 1 uses list holders, otherwise grid holders; tree items carry DropData
        	    if(cyeProvider.getListMode()==LegacyPageData.LIST_MODE) {
        	    	// A tree item's tag is DropData rather than a holder, so the cast throws and
        	    	// the catch takes the node url instead.
        	    	try{
        	    		LegacyDataViewProviderBase.ListViewHolder lv =(LegacyDataViewProviderBase.ListViewHolder)(view.getTag());
        	    		cyeDest = (String) lv.iv.getTag();
        	            }catch(Exception e){
        	        	cyeDest =((TreeAdapter.DropData) view.getTag()).node.url;
        	            }
				}else {
		    		try{
        	    		LegacyDataViewProviderBase.GridViewHolder lv =(LegacyDataViewProviderBase.GridViewHolder)(view.getTag());
        	    		cyeDest = (String) lv.iv.getTag();
        	            }catch(Exception e){
        	        	cyeDest = ((TreeAdapter.DropData) view.getTag()).node.url;
        	            }		
				}
        	   // A view without a usable path refuses the drop.
        	   if(cyeDest==null){
        		   ret = false;
        		   break;
        	   }
        	    //target is same to dest
        	  try {
				FeLogicFile cyeDestFile = FeLogicFileFactory.getFeLogicFile(cyeDest);
        	    // Refuses dropping a single item onto itself. With two or more targets there is no
        	    // such check.
        	    if(targets!=null && targets.size()==1 && targets.get(0).getPath().equals(cyeDest)){
        	    	ret = false;
        	    	break;
        	    }
        	    
        	    // type 1 is a folder
        	    if(cyeDestFile.getType()==FeLogicFile.TYPE_DIR && targets!=null && targets.size()>0){
	        		   // On the tree path only the first target is passed to CopyCutProcess. After
	        		   // the paste, the callback removes the source node and refreshes the lister.
	        		   if(fromtree!=null){//has tree
	        			   FileOperator.CopyCutProcess(targets.get(0),true);
	        			   final Node curNode =fromtree;
	        	        	FileOperator.PasteProcess(cyeDestFile,new Runnable() {
								@Override
								public void run() {
									FileLister.getInstance().getCurrentFragment().removeNodeAndRefresh(curNode);
									FileLister.getInstance().refresh();
								}
							});
	        		   }else{//can be copied
	        			   // On the list path the first target's provider is passed instead of the
	        			   // file, with the same true flag.
	        			   FileOperator.CopyCutProcess(targets.get(0).getAttachedDataProvider(),true);
	        			   FileOperator.PasteProcess(cyeDestFile);//execute paste operation
	        		   }
	        		   // Skips the ret = false below, so a handled directory drop returns true.
	        		   break;
	        	   }
        	    
				} catch (Exception e) {
					e.printStackTrace();
				}
        	    // Reached when the destination is not a directory or there are no targets.
        	    ret = false;
				break;
           case DragEvent.ACTION_DRAG_ENDED: 
        	   if(isTreeLayout(view)){
        		   view.setBackgroundColor(0000); 
        	   }else{
        		   view.setBackgroundColor(0000);
        	   }
        	   view.invalidate();
			break;
           case DragEvent.ACTION_DRAG_ENTERED:
        	   if(isTreeLayout(view)){
        		   // Entering a tree item also expands it, adding child nodes through getChildren,
        		   // so the user can drag deeper into the tree.
        		   view.setBackgroundColor(Color.parseColor("#4fb7de"));
        		   Node node=((TreeAdapter.DropData) view.getTag()).node;
        		   getChildren(FileLister.getInstance().getCurrentFragment(), node);
        	   }else{
        		   view.setBackgroundColor(Color.parseColor("#4fb7de")); 
        	   }
        	   view.invalidate();
			break;
			default:
				ret = false;
				break;
		}
		return ret;
	}
	
	@Override
	public boolean onDrag(View view, DragEvent event) {
		
		Object oper = view.getTag();
		// Only the Integer tag 0 marks the delete target. Any other tag, Integer or not, goes to
		// the copy/cut handling.
		if(oper!=null && oper instanceof Integer) {
			switch(((Integer)oper).intValue()) {
			case 0:// delete target
				return deleteOnDrag(view, event);
			default:
				break;
			}
		}
		return fileCopyCutOnDrag(view, event);
	}	
	
	public boolean isTreeLayout(View view){
		
		return view.getTag() instanceof TreeAdapter.DropData;
		
	}
	
	/**
	 * Returns early if listFiles gives null (not a directory, or unreadable) or if the node is
	 * already expanded. When hidden directories are off, names starting with "." are skipped. Each
	 * subdirectory is added at node.level under node.children. expanded becomes true only once a
	 * subdirectory has been added, so a directory holding only files is listed again on every
	 * enter. Example: entries a/, .b/ and c.txt with hidden dirs off add one node, a.
	 */
	public void getChildren(BaseFragment curMent,Node node){
		
		File dir=new File(node.url);
		File f[]=dir.listFiles();
		if(f!=null){
			if(node.expanded)
				return;
			for(File item:f){
				if(!FeApp.getSettings().isShowHiddenDirs()){
					if(item.getName().startsWith(".")){
						continue;
					}
				}
				if(item.isDirectory()){
					curMent.addTreeNode(item.getName(), 0, R.drawable.img_folder_icon, item.getPath(), node.level, node.children);
					node.expanded=true;
				}
			}
		}
		
	}
	
	public DragShadowBuilder getDragShadowBulder(View view,Context context) {
		if(targets == null)
			return new MyAppDragShadowBuilder(view,context);
		else
			return new MyDragShadowBuilder(view,context);
	}

	/**
	 * Draws a fixed APK icon at offset (10, 20), whatever is being dragged.
	 */
	private class MyAppDragShadowBuilder extends View.DragShadowBuilder {
		private Context context;
		public MyAppDragShadowBuilder(View view,Context context) {
			super(view);
			this.context = context;
		}
		
		@Override
		public void onDrawShadow(Canvas canvas) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_class_apk_icon);
		    canvas.drawBitmap(bmp, 10, 20, null);
		}

		@Override
		public void onProvideShadowMetrics(Point outShadowSize,
				Point outShadowTouchPoint) {
			// Example: with a view 80 px high, the shadow is 100x80 and the touch point is (110,
			// 80), 10 px right of the shadow's width.
			int width = 100;
	        int height = getView().getHeight();
	        outShadowSize.set(width, height); 
	        outShadowTouchPoint.set(width + 10, (height/2)+40);
		}
	}
	
	private class MyDragShadowBuilder extends View.DragShadowBuilder {
		private Context context;		
	  
		public MyDragShadowBuilder(View view,Context context) {
			super(view);
			this.context = context;
		}
		
		@Override
		public void onDrawShadow(Canvas canvas) {
			// One target shows a folder icon or an icon chosen from its file name. Any other
			// count, zero included, shows the multi-item icon with a red count badge.
			int total = targets.size();
			if(total == 1){//one item
				FeLogicFile fe=(FeLogicFile)targets.get(0);
				String tx = fe.getName();
				if(fe.getType() == FeLogicFile.TYPE_DIR) {
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_folder_icon);

					canvas.drawBitmap(bmp, 10, 20, null);
				}else {
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),setImageBasedOnFileType(tx));
					canvas.drawBitmap(bmp,10, 20, null);
				}
			}else{ //multiple selection
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_drag_drop);
				canvas.drawBitmap(bmp, 10, 20, null);
				int bitmapWidth=bmp.getWidth();
			    int bitmapheight=bmp.getHeight();
			    int circle = 10;
			    int textleft = bitmapWidth - 5;
			    // Example: 3 items give a radius-10 badge with text at bitmapWidth-5; 12 items
			    // give radius 15 at bitmapWidth-10, to fit two digits.
			    if(total >= 10){
			    	circle = 15;
			    	textleft = bitmapWidth - 10;
			    }
			    Paint p=new Paint();  
			    p.setColor(Color.RED);
			    // The badge is centred on the bitmap's right edge in canvas coordinates, without
			    // the (10, 20) offset used to draw the bitmap.
			    canvas.drawCircle(bitmapWidth, bitmapheight/2+10, circle, p);
			    Paint paint=new Paint();
			    paint.setTextSize(18);
			    paint.setTypeface(Typeface.DEFAULT);
			    paint.setColor(Color.WHITE);
			    canvas.drawText(total+"", textleft, bitmapheight/2+15, paint);
			}
			
			
			
		}

		@Override
		public void onProvideShadowMetrics(Point outShadowSize,
				Point outShadowTouchPoint) {
			int width = 100;
	        int height = getView().getHeight();
	        outShadowSize.set(width, height); 
	        outShadowTouchPoint.set(width + 10, (height/2)+40);
		}
		
		/**
		 * get the image in correct type   
		 * @param fileName.
		 * @return  the resource of the image.
		 */		
		private int setImageBasedOnFileType(String fileName) {
			// Checks run in order and the first match wins. A null name, or one matching none of
			// the checks, keeps the generic file icon. Both Excel checks map to the same xls icon.
			int imageResource = R.drawable.img_class_file_icon;
			if(fileName != null) {
				if(FileOperator.isAudioFile(fileName)) 
					imageResource = R.drawable.img_class_music_icon;
				else if(FileOperator.isImageFile(fileName)) 
					imageResource = R.drawable.img_class_gallery_icon;
				else if(FileOperator.isPdfFile(fileName)) 
					imageResource = R.drawable.img_type_pdf_icon;
				else if(FileOperator.isRarFile(fileName)) 
					imageResource = R.drawable.img_class_rar_icon;
				else if(FileOperator.isWordFile(fileName)) 
					imageResource = R.drawable.img_type_doc_icon;
				else if(FileOperator.isPowerPointFile(fileName)) 
					imageResource = R.drawable.img_type_ppt_icon;
				else if(FileOperator.isExcelFile(fileName)) 
					imageResource = R.drawable.img_type_xls_icon;
				else if(FileOperator.isExcel07File(fileName)) 
					imageResource = R.drawable.img_type_xls_icon;
				else if(FileOperator.isApkPackage(fileName)) 
					imageResource = R.drawable.img_class_apk_icon;		
				else if(FileOperator.isVideoFile(fileName)) 
					imageResource = R.drawable.img_class_video_icon;		
			}
		
			return imageResource;
		}	
		
	}
}
