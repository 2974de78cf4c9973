package com.ixritec.ghostradarsimulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static helpers grouped into nested classes for screenshots, gallery saving and layout offsets.
 */
public class U {
	/**
	 * All screenshot functionality is here
	 *
	 */
	public static class screenshot {
		/**
		 * Simply take a screenshot of a view and return it
		 * @param v - view to take screenshot
		 * @return Bitmap that represents a screen shot
		 */
		public static Bitmap takeViewScreenShot(View v) {
			if (v == null)
				return null;

			// Get the dimensions
		    int w = v.getWidth();
		    int h = v.getHeight();
		    // Before layout a view measures 0 x 0, and Bitmap.createBitmap rejects a zero size, so
		    // callers get null instead.
		    if (w == 0 || h == 0)
		    	return null;

		    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		    // Render this view (and all of its children) to the given Canvas
		    Canvas c = new Canvas(bitmap);
		    // Draws the view at its current size, including all children.
		    v.draw(c);
		    return bitmap;
		}
	
		/**
		 * Take a ScreenShot of View "without" some of it's elements with specified id's in passed array
		 * It actually just disable those elements visibility for a time of a screenshot
		 * @param v - View to take screenshot of
		 * @param elementsIds - elements which would be hidden in the making of a screenshot
		 * @return - Bitmap of a View excluding some of it's elements
		 */
		public static Bitmap takeScreenShotWithoutElements(View v, Integer[] elementsIds) {
			return takeScreenShotWithoutElements(v, elementsIds, 0, 0);
		}
	
		/**
		 * Take a ScreenShot of View "without" some of it's elements with specified id's in passed array
		 * And set screenshot size as newWidth x newHeight
		 * It actually just disable those elements visibility for a time of a screenshot
		 * @param v - View to take screenshot of
		 * @param elementsIds - elements which would be hidden in the making of a screenshot
		 * @return - Bitmap of a View excluding some of it's elements
		 */
		public static Bitmap takeScreenShotWithoutElements(View v, Integer[] elementsIds, int newWidth, int newHeight) {
			// Make the view's elements invisible
			View[] tempEls = new View[elementsIds.length];
			// Every id must resolve to a view under v, because the result of findViewById is used
			// without a check.
			for (int i = 0; i < elementsIds.length; i++) {
				tempEls[i] = v.findViewById(elementsIds[i]);
				// The elements are only flagged, not removed or hidden, so the layout of v keeps
				// its size and positions.
				tempEls[i].setWillNotDraw(true);
			}

			// Take screenshot
			Bitmap result = takeViewScreenShot(v);
			
			// Rescale if requested. A view that is not laid out gives no screenshot to rescale.
			if (result != null && newWidth != 0 && newHeight != 0) {
				Bitmap rescaled = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
				result.recycle();
				result = rescaled;
			}
	
			// Return those elements visibility
			for (int i = 0; i < tempEls.length; i++) {
				tempEls[i].setWillNotDraw(false);
			}

			return result;
		}
		
	}

	public static class gallery {


		/**
		 * Sends screenshot to gallery
		 * @param ctx - context
		 * @param folderStringId - string id of folder where to place screenshot
		 * @param resStringId - string id of resultMessage for user
		 * @param content - content of screenshot
		 */
		public static void saveImageToGallery(Context ctx, int folderStringId, int resStringId, Bitmap content) {
			String folder = ctx.getString(folderStringId);
			String resultMessage = ctx.getString(resStringId);
			saveImageToGallery(ctx, folder, resultMessage, content);
		}
		
		/**
		 * Sends screenshot to gallery
		 * @param ctx - context
		 * @param folder - foldername where to place file on external storage
		 * @param resultMessage - message to show user after save
		 * @param content - content of screenshot
		 */
		public static void saveImageToGallery(Context ctx, String folder, String resultMessage, Bitmap content) {
			if (content != null) {
		        File wallpaperDirectory = new File(
		           Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
		            + "/" + folder + "/");
		       // Creates any missing parent folders. A folder that already exists is left as it
		       // is.
		       wallpaperDirectory.mkdirs();

		       // The name is "t_" plus the current milliseconds, so two saves in the same
		       // millisecond write to the same file.
		       String fileName = "t_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

		       File imageFile = new File(wallpaperDirectory, fileName);

		       OutputStream fout = null;
		       try {
		        fout = new FileOutputStream(imageFile);
		        // JPEG at quality 80. JPEG keeps no alpha channel, so transparent pixels are not
		        // preserved.
		        content.compress(Bitmap.CompressFormat.JPEG, 80, fout);
		        fout.flush();
		        fout.close();
		        // Asks the media scanner to index the new file so that it shows up in the gallery.
		        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		         Uri contentUri = Uri.fromFile(imageFile);
		         mediaScanIntent.setData(contentUri);
		         ctx.sendBroadcast(mediaScanIntent);
		         
		         // Show result
	             AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
	             builder1.setMessage(resultMessage);
	             builder1.setCancelable(true);
	             builder1.setPositiveButton("OK",
	                     new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int id) {
	                              dialog.cancel();
	                         }
	                     });

	              AlertDialog alert11 = builder1.create();
	              alert11.show();

		       } catch (FileNotFoundException e) {
			        e.printStackTrace();
		       } catch (IOException e) {
		           e.printStackTrace();
		       } finally {
		           // Closes the stream when compress or flush failed before the close above.
		           try {
		               if (fout != null) fout.close();
		           } catch (IOException e) {
		               e.printStackTrace();
		           }
		       }
			}
		}
	}
	
	
	public static class layout {
        /**
         * Adds up getLeft while walking up the parents until a parent has parentId, so parentId
         * must belong to an ancestor. Example: left 10 inside a parent at left 30, whose parent
         * has the id, gives 40.
         */
        public static int getRelativeLeft(View myView, int parentId) {
            if (((View)myView.getParent()).getId() == parentId)
                return myView.getLeft();
            else
                return myView.getLeft() + getRelativeLeft((View)myView.getParent(), parentId);
        }

        /**
         * Same walk as getRelativeLeft, adding getTop instead.
         */
        public static int getRelativeTop(View myView, int parentId) {
            if (((View)myView.getParent()).getId() == parentId)
                return myView.getTop();
            else
                return myView.getTop() + getRelativeTop((View)myView.getParent(), parentId);
        }
	}
}
