/*
 * Lets the game pick, take, crop and view photos through other Android apps, and sends each
 * resulting file path back to Unity as "PickPhoto|<path>" on the NativeCallback2 channel. Each
 * public entry point posts its work to the UI thread, starts an activity through Helper and
 * handles the result in a callback. Picked images with no readable path are copied into the app's
 * pictures folder by uriToFileApiQ, and picked images that aren't JPEG are re-encoded by
 * convertToJpg into temp.jpg in the external cache. CropPhoto keeps its output file in the static
 * mCropPhoto, and its result callback reads that field later, so a newer crop replaces the path
 * that gets sent.
 */
package com.game.natives;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.game.natives.helper.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NativePhotoHelper {
    /**
     * Set to crop.jpg in the external cache each time CropPhoto's UI-thread task runs.
     */
    static String sCropPath = "";
    //调用系统图库选择照片
    public static void PickPhoto()
    {
        Helper.GetInstance().RunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_PICK on the external images table lets the user choose one image from the
                // shared media store, and the result's data URI names that image.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Helper.GetInstance().StartActivity(intent, new Helper.ActivityCallBack() {
                    @Override
                    public void run(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            Uri uri = data.getData();
                            // The DATA column is asked for in order to get a plain file system
                            // path for the chosen image.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = Helper.GetInstance().MainActivity.getContentResolver().query(
                                    uri, filePathColumn, null, null, null);
                            String picPath = null;
                            if (cursor != null) {
                                // Only the first row is read, and the cursor is closed whether or
                                // not a row was found.
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    picPath = cursor.getString(columnIndex);
                                }
                                cursor.close();
                            }
                            // Without a file path (no cursor, or no data column on newer Android)
                            // uriToFileApiQ copies the image from its URI into the app's folder.
                            if (picPath == null) {
                                File picFile = uriToFileApiQ(uri, Helper.GetInstance().MainActivity);
                                if (picFile == null) {
                                    return;
                                }
                                picPath = picFile.getPath();
                            }
                            //如果是JPG，直接返回,否则转换jpg
                            if(!picPath.toLowerCase().endsWith(".jpg") && !picPath.toLowerCase().endsWith(".jpeg"))
                            {
                                // This is the same temp.jpg that TakePhoto writes, so each call
                                // overwrites the file from the previous one. A failed conversion
                                // sends nothing.
                                String jpgPath = Helper.GetInstance().MainActivity.getExternalCacheDir() + "/temp.jpg";
                                if (!convertToJpg(picPath,jpgPath)) {
                                    return;
                                }
                                // From here the path sent is the converted temp.jpg, not the
                                // original pick.
                                picPath = jpgPath;
                            }
                            // The message joins "PickPhoto|" and the path, so Unity gets, for
                            // example, "PickPhoto|" followed by the cache's temp.jpg path.
                            Helper.SendMessage2Unity("NativeCallback2","PickPhoto|" + picPath);
                        }
                    }
                });
            }
        });
    }


    //转换格式jpg
    private static boolean convertToJpg(String sourceFile,String targetFile)
    {
        // Both paths go through Helper.GetFileUri and are opened by the content resolver, so the
        // source is read and the target written as URIs.
        try (InputStream picStream = Helper.GetInstance().MainActivity.getContentResolver().openInputStream(Helper.GetFileUri(sourceFile));
             OutputStream jpgStream = Helper.GetInstance().MainActivity.getContentResolver().openOutputStream(Helper.GetFileUri(targetFile))) {
            // decodeStream gives null for data it can't decode as an image, which is why the null
            // check comes before compress.
            Bitmap bitmap = BitmapFactory.decodeStream(picStream);
            // Quality is 75 on a 0–100 scale. An image that can't be decoded, or fails to encode,
            // returns false; both streams are closed in every case.
            if(bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 75, jpgStream)){
                // Flushing before the stream closes makes sure the buffered JPEG bytes have been
                // written when true is returned.
                jpgStream.flush();
                return true;
            }
        } catch (FileNotFoundException e) {
            // Errors from opening or reading a stream are logged and fall through to return false.
            Helper.LogError("FileNotFoundException : " + e.toString());
        } catch (IOException e){
            Helper.LogError("IOException : " + e.toString());
        }
        return false;
    }

    //拍照
    public static void TakePhoto(){
        Helper.GetInstance().RunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The camera writes the photo straight into this fixed file, so the callback sends
                // this same path and doesn't read the result intent.
                final String picPath = Helper.GetInstance().MainActivity.getExternalCacheDir() + "/temp.jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("return-data", false);
                // EXTRA_OUTPUT tells the camera app where to save the full-size image.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Helper.GetFileUri(picPath));
                Helper.GetInstance().StartActivity(intent, new Helper.ActivityCallBack() {
                    @Override
                    public void run(int requestCode, int resultCode, Intent data) {
                        // A cancelled capture sends nothing.
                        if (resultCode == Activity.RESULT_OK) {
                            // The same "PickPhoto" tag as a gallery pick lets Unity treat a taken
                            // photo like a picked one.
                            Helper.SendMessage2Unity("NativeCallback2","PickPhoto|" + picPath);
                        }
                    }
                });
            }
        });
    }

    //裁切图片
    public static void CropPhoto(final String imagePath, final int width, final int height){
        // A null or empty path starts no cropper and sends no message.
        if (imagePath == null || imagePath.length() == 0)
        {
            return;
        }


        Helper.GetInstance().RunOnUiThread(new Runnable() {
            @Override
            public void run() {
                sCropPath = Helper.GetInstance().MainActivity.getExternalCacheDir() + "/crop.jpg";
                Intent intent = new Intent("com.android.camera.action.CROP");
                //裁剪输出文件
                String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "cut.jpg";
                mCropPhoto = new File(Helper.GetInstance().MainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + imageFileName);
                // Before Android Q the cropper gets this plain file URI as its output target.
                Uri cropUri = Uri.fromFile(mCropPhoto);
                //Android Q版适配Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the source is copied into the app's pictures folder, and that
                    // copy replaces the timestamped file, serving as both the crop input and the
                    // output the cropper writes over.
                    mCropPhoto = uriToFileApiQ(Helper.GetFileUri(imagePath), Helper.GetInstance().MainActivity);
                    // A source that can't be copied opens no cropper and sends nothing.
                    if (mCropPhoto == null) {
                        return;
                    }
                    // FileProvider turns the copy into a content URI under the authority of the
                    // package name plus ".provider", which the cropper can open thanks to the
                    // grant flags.
                    cropUri = FileProvider.getUriForFile(Helper.GetInstance().MainActivity, Helper.GetPackageName() + ".provider", mCropPhoto);
                    intent.setDataAndType(cropUri, "image/*");
                }
                else
                {
                    // Before Q the source URI is handed over as it is, and output goes to the
                    // timestamped file.
                    intent.setDataAndType(Helper.GetFileUri(imagePath), "image/*");
                }

                //添加权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Read and write grants let the cropping app read the input URI and write the
                    // output URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                //设置剪切
                intent.putExtra("crop", "true");
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);

                // Huawei devices, matched by model or manufacturer, get their own aspect pair;
                // every other device gets a 1:1 square crop.
                if (Build.MODEL.contains("HUAWEI") || Build.MANUFACTURER.equals("HUAWEI")) {
                    intent.putExtra("aspectX", 9998);
                    intent.putExtra("aspectY", 9999);
                } else {
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                }
                // outputX and outputY ask for the result's size in pixels, and the scale extras
                // allow enlarging a smaller selection to reach it.
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                Helper.GetInstance().StartActivity(intent, new Helper.ActivityCallBack() {
                    @Override
                    public void run(int requestCode, int resultCode, Intent data) {
                        //裁剪成功
                        if (resultCode == Activity.RESULT_OK) {
                            // mCropPhoto is read when the result comes back, not captured when the
                            // crop began.
                            Helper.SendMessage2Unity("NativeCallback2","PickPhoto|" + mCropPhoto.getAbsolutePath());
                        }
                    }
                });
            }
        });
    }


    //显示图片
    public static void ShowPhoto(final String imagePath){
        // A null or empty path does nothing.
        if (imagePath == null || imagePath.length() == 0)
        {
            return;
        }

        Helper.GetInstance().RunOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Helper.GetFileUri(imagePath), "image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // The viewer is started straight from MainActivity with no callback, so nothing is
                // sent back to Unity.
                Helper.GetInstance().MainActivity.startActivity(viewIntent);
            }
        });

    }

    //用户裁剪后，生成的新图片文件
    static File mCropPhoto;


    /**
     * Android Q(10.0) ，图片文件在公共目录不能用原来的文件路径表示，所以要把从媒体库拿到的Uri复制到自己的目录里
     * uri-->file过程
     */
    public static File uriToFileApiQ(Uri mUri, Context mContext) {
        File file = null;
        // A null URI returns null.
        if (mUri == null) {
            return file;
        }
        //android10以上转换
        if (mUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            // A file URI is used in place, with no copy.
            file = new File(mUri.getPath());
        } else if (mUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = mContext.getContentResolver();
            try (InputStream is = contentResolver.openInputStream(mUri)) {
                // Math.round gives a long from 1000 to 2000 that is added to the current millis
                // before "." is appended; for example, 1500 and 1000000 make "1001500." followed
                // by the extension the MIME type maps to, such as "png" for image/png.
                File cache = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), Math.round((Math.random() + 1) * 1000) + System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(mUri)));
                try (FileOutputStream fos = new FileOutputStream(cache)) {
                    // FileUtils.copy writes the whole input stream into the new file, and both
                    // streams are closed by try-with-resources.
                    FileUtils.copy(is, fos);
                }
                file = cache;
            } catch (IOException e) {
                // A failed copy leaves file null, so callers get null just as for a URI that is
                // neither a file nor a content URI.
                e.printStackTrace();
            }
        }
        return file;
    }
}
