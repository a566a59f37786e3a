/*
 * Lets the user pick any openable file through the system picker and opens an upload progress
 * dialog for it. checkPermissionsAndOpenFileSelector either requests read permission or opens the
 * picker. onFileSelected takes the picked Uri and resolves its name and size through getFileInfo
 * before showing the dialog.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.dialog.ProgressDialog;
import org.quatetix.mc.remotecontrol.dialog.param.ProgressParam;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.utils.Dialogs;

public class HomeUpload {

    private static final String TAG = "【Upload】";
    private final HomeActivity mActivity;

    public HomeUpload(HomeActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Each call does only one of two things: a permission request when read access is not granted,
     * or opening the picker. The picker is not opened after the request in this method.
     */
    public void checkPermissionsAndOpenFileSelector() {
        // 在Android 6.0及以上版本中动态请求读取权限
        if (mActivity.checkSelfPermission(RequestCode.READ_EXTERNAL_STORAGE.getPermission()) != PackageManager.PERMISSION_GRANTED) {
            // 请求读取外部存储的权限
            mActivity.requestPermissions(new String[]{RequestCode.READ_EXTERNAL_STORAGE.getPermission()}, RequestCode.READ_EXTERNAL_STORAGE.getCode());
        } else {
            openFileSelector();
        }
    }

    public void openFileSelector() {
        // 创建一个Intent来启动文件选择器
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");  // 允许选择所有类型的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picked file comes back through the activity's result callback under the SELECT_FILE
        // request code.
        mActivity.startActivityForResult(intent, RequestCode.SELECT_FILE.getCode());
    }

    /**
     * A null Uri shows nothing.
     */
    public void onFileSelected(Uri uri) {
        if (uri != null) {
            FileInfo fileInfo = getFileInfo(uri);
            ProgressParam param = new ProgressParam().file(fileInfo);
            ProgressDialog dialog = new ProgressDialog(mActivity, param);
            Dialogs.show(mActivity.getBlurService(), dialog);
        }
    }

    /**
     * For content Uris, the name and size come from the DISPLAY_NAME and SIZE columns of the
     * provider's first row; other schemes leave the size unset. If no name is found, the text
     * after the last slash of the path is used, so /storage/docs/a.pdf gives a.pdf. A path without
     * a slash leaves the name null.
     */
    private FileInfo getFileInfo(Uri uri) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(uri);

        if (uri != null) {
            String scheme = uri.getScheme();

            // 如果是content://协议，使用ContentResolver获取文件信息
            if ("content".equals(scheme)) {
                // try-with-resources closes the cursor even if reading a column throws.
                try (Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        fileInfo.setName(cursor.getString(nameIndex));
                        fileInfo.setSize(cursor.getLong(sizeIndex));
                    }
                }
            }

            // 如果上述方法获取不到名称，尝试使用Uri路径直接获取文件名
            if (fileInfo.getName() == null || fileInfo.getName().isEmpty()) {
                String path = uri.getPath();
                int lastSlashIndex = path == null ? -1 : path.lastIndexOf('/');
                if (lastSlashIndex != -1) {
                    fileInfo.setName(path.substring(lastSlashIndex + 1));
                }
            }
        }

        return fileInfo;
    }

    private void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
