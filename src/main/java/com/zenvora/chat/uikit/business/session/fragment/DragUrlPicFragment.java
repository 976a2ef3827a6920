/*
 * Shows one picture, given as a URL-encoded string in the inherited data field, in a pinch-zoom
 * drag view, and offers actions on long press. initView loads the picture twice through Glide:
 * once for display, and once as a downloaded file that is wrapped in an unsent image message and
 * kept in the message field. Save, QR handling and forwarding all read that message's attachment
 * path, so they can only work after the download has finished. A long press decodes the picture's
 * pixels with the ZXing QR reader and builds the action dialog. In that dialog, the scan item
 * routes the decoded text to a user page, a team page, a browser or a Toast. Contact-selection
 * results with request code 1 or 2 come back through onActivityResult and forward the picture.
 */
package com.zenvora.chat.uikit.business.session.fragment;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnetor.tools.utils.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.yanxuwen.dragview.DragFragment;
import com.yanxuwen.dragview.PinchImageView;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.SimpleCallback;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.activity.WatchPicAndVideoMenuActivity;
import com.zenvora.chat.uikit.common.ui.dialog.CustomAlertDialog;
import com.zenvora.chat.uikit.common.ui.dialog.DialogMaker;
import com.zenvora.chat.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.zenvora.chat.uikit.common.util.file.AttachmentStore;
import com.zenvora.chat.uikit.common.util.media.BitmapDecoder;
import com.zenvora.chat.uikit.common.util.media.ImageUtil;
import com.zenvora.chat.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * *************************************图片缩放拖动Fragment************************************
 */
public class DragUrlPicFragment extends DragFragment implements View.OnClickListener, View.OnLongClickListener{
    private static final int MODE_NORMAL = 0;
    private static final int MODE_GIF = 1;
    /**
     * The zoomable picture view; a single tap closes the viewer and a long press opens the action
     * dialog.
     */
    PinchImageView dragview;
    private View ivMore;

    //****************************
    // 长按图片对话框
    protected CustomAlertDialog alertDialog;
    private AbortableFuture downloadFuture;
    private View loadingLayout;
    private int mode;
    private Handler handler = new Handler();
    /**
     * Image message built around the downloaded file, or null until Glide's download completes;
     * onLongClick returns early while it is null.
     */
    private IMMessage message;
    //**********************************************


    public IMMessage forwardMessage;

    /**
     * Returns null until the content view exists.
     */
    @Override
    public View getDragView() {
        return view == null ? null : view.findViewById(R.id.dragview);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.fragment_drag_pic);
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        dragview = view.findViewById(R.id.dragview);
        // A single tap acts like Back and closes the viewer; the isAdded and null checks keep a
        // detached fragment from calling into a missing activity.
        dragview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        ivMore = view.findViewById(R.id.iv_more);
        // The more button starts hidden, so its handler in onClick runs only if something makes
        // the button visible.
        ivMore.setVisibility(View.GONE);
        ivMore.setOnClickListener(this);

        // One dialog is created per view and reused; showWatchPictureAction clears and refills it
        // on each long press.
        alertDialog = new CustomAlertDialog(getActivity());
        // With no data, nothing is loaded and no long-press listener is attached, so message stays
        // null.
        if (data != null) {
            // The string is URL-decoded before loading, so "a%20b.jpg" becomes "a b.jpg"; a '+'
            // also turns into a space.
            Glide.with(getActivity()).load(URLDecoder.decode((String) data)).into(dragview);
            // The long press works on a local file: once the picture is fetched, it is wrapped in
            // an image message (not sent) that save, QR scan and forward read.
            Glide.with(getActivity()).downloadOnly().load(URLDecoder.decode((String) data)).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    // Addressed to the current account as a P2P message only to carry the file
                    // path; it is never sent.
                    message = MessageBuilder.createImageMessage(NimUIKit.getAccount(), SessionTypeEnum.P2P, resource);
                }
            });
            dragview.setOnLongClickListener(this);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public void onDragStatus(int status) {
    }

    /**
     * Returns true once the fragment is no longer added to an activity; the asynchronous callbacks
     * in handleQrResult use it to skip UI work after the viewer closes.
     */
    public boolean isDestroyedCompatible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        } else {
            return !isAdded();
        }
    }

    /**
     * Api 17才支持
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return !isAdded();
    }


    @Override
    public void onClick(View v) {
        // Passes the current message, which is whatever the download has produced so far.
        if (v.getId() == R.id.iv_more) {
            WatchPicAndVideoMenuActivity.startActivity(getActivity(), message);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        onLongClick();
        // Returning true consumes the long press, so the view's single-tap handler does not also
        // fire and close the viewer.
        return true;
    }


    /**
     * 长按图片：识别二维码并弹出操作对话框
     */
    protected void onLongClick() {
        Log.i("QRCode", "onImageGestureLongPress");

        Bitmap rotatedBitmap = null;
        // message is set once the picture has been fetched; before that a long press does nothing.
        if (message == null) {
            return;
        }
        // The thumbnail is decoded when it has a path, and the full file is used only when no
        // thumbnail path exists.
        String thumbPath = ((ImageAttachment) message.getAttachment()).getThumbPath();
        String path = ((ImageAttachment) message.getAttachment()).getPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            Bitmap bitmap = BitmapDecoder.decodeSampledForDisplay(thumbPath);
            rotatedBitmap = ImageUtil.rotateBitmapInNeeded(thumbPath, bitmap);
        } else if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapDecoder.decodeSampledForDisplay(path);
            rotatedBitmap = ImageUtil.rotateBitmapInNeeded(path, bitmap);
        }
        // When neither path yields a bitmap, the dialog still opens, just without the scan item.
        if (rotatedBitmap == null) {
            showWatchPictureAction(null);
            return;
        }
        // decode a QR code from the picture's pixels
        int width = rotatedBitmap.getWidth();
        int height = rotatedBitmap.getHeight();
        // One int per pixel; a 1080×1920 bitmap needs 2,073,600 ints, about 8.3 MB, for every long
        // press.
        int[] pixels = new int[width * height];
        rotatedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixels are turned into luminance and then thresholded by HybridBinarizer before
        // the QR reader looks for a code.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        // Each of the three decode failures is only logged and leaves result null, so the dialog
        // then opens without the scan item.
        Result result = null;
        try {
            result = reader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
            Log.i("QRCode", "扫描失败" + e.toString());
        } catch (ChecksumException e) {
            e.printStackTrace();
            Log.i("QRCode", "扫描失败" + e.toString());
        } catch (FormatException e) {
            e.printStackTrace();
            Log.i("QRCode", "扫描失败" + e.toString());
        }
        if (result != null) {
            Log.i("QRCode", "扫描成功 " + result);
            showWatchPictureAction(result);
        } else {
            showWatchPictureAction(null);
        }
    }


    /**
     * show custom view dialog
     * 弹出保存图片到相册
     */
    protected void showWatchPictureAction(final Result rawResult) {
        // A call while the dialog is open closes it instead of rebuilding it, so repeated calls
        // toggle it.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            // Clearing first keeps the items from an earlier long press from piling up.
            alertDialog.clearData();
            // Both items need a local path; with an empty path, the dialog is shown with no items
            // at all.
            if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
                String label = getString(R.string.save_to_device);
                alertDialog.addItem(label, new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        savePicture();
                    }
                });
                // The scan item is offered only when a QR code was decoded.
                if (rawResult != null) {
                    alertDialog.addItem("扫二维码", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            handleQrResult(rawResult);
                        }
                    });
                }
            }
            alertDialog.show();
        }
    }


    //******************************转发*********************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult");
        // Only the first selected id is used, and any request code other than 1 or 2 is ignored.
        if (data == null) {
            return;
        }
        final ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
        if (selected == null || selected.isEmpty()) {
            return;
        }
        // 1: forward to a person, 2: forward to a team
        switch (requestCode) {
            case 1:
                doForwardMessage(selected.get(0), SessionTypeEnum.P2P);
                break;
            case 2:
                doForwardMessage(selected.get(0), SessionTypeEnum.Team);
                break;
            default:
                break;
        }
    }

    private void doForwardMessage(String sessionId, SessionTypeEnum sessionTypeEnum) {
        // Reads the field, which holds the message built from the downloaded file.
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        String path = imageAttachment.getPath();
        if (!TextUtils.isEmpty(path)) {
            // This local variable shadows the field; the new message reuses the same local file
            // but is addressed to the chosen session.
            IMMessage message = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, new File(path));
            if (message == null) {
                // A null builder result is reported as "this type cannot be forwarded" and nothing
                // is sent.
                Toast.makeText(getActivity(), "该类型不支持转发", Toast.LENGTH_SHORT).show();
            } else {
                NIMClient.getService(MsgService.class).sendMessage(message, true);
                // The sent message is also posted on the default EventBus, so any subscriber sees
                // the forward.
                EventBus.getDefault().post(message);

            }
        }
    }
    //*************转发*******************************

    /**
     * 扫二维码
     *
     * @param rawResult
     */
    private void handleQrResult(Result rawResult) {
        // The expected text looks like "…/v2/jump/p/abc": splitting gives "p/abc", then
        // ["p","abc"], so typeID is "p" and accid is "abc". Any exception while parsing leaves
        // both empty, and the text then falls through to the browser or Toast branch.
        String typeID = "";
        String accid = "";
        try {
            final String[] jumpMessage = rawResult.getText().trim().split("/v2/jump/");
            Log.i("jiexi", jumpMessage[1]);
            String[] split = jumpMessage[1].split("/");
            Log.i("jiexi", split[1]);
            if (split.length > 0) {
                typeID = split[0];
                accid = split[1];
            } else {
                Toast.makeText(getActivity(), "无法识别！！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("QRCode", rawResult.getText());
        }
        // Copied into a final local so the asynchronous callbacks below can use it.
        final String finalAccid = accid;
        // Type "p" looks up a user account; type "g" searches for a team.
        if ("p".equals(typeID)) {
            if (!"".equals(accid)) {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(accid, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo userInfo, int code) {
                        // Any progress dialog is closed first, whatever the outcome of the lookup.
                        DialogMaker.dismissProgressDialog();
                        // The viewer may have been closed while the lookup ran; a page that has
                        // left its activity can start and show nothing.
                        if (isDestroyedCompatible()) {
                            return;
                        }
                        if (success) {
                            // A successful lookup with no user means the account does not exist,
                            // which is reported in a one-button dialog.
                            if (userInfo == null) {
                                EasyAlertDialogHelper.showOneButtonDialog(getActivity(),
                                        "该用户不存在",
                                        "请检查你输入的帐号是否正确",
                                        "确定",
                                        false, null);
                            } else {
                                // The account id goes into a content URI, and a custom action
                                // intent with the default category is sent, so any activity
                                // registered for that action can open the add-friend page.
                                String url = "content://com.zenvora.chat?action=addfriend&accid=" + finalAccid;
                                Uri uri = Uri.parse(url);
                                Log.i("QRCode", "扫描成功 " + uri);
                                Intent intent = new Intent("com.zenvora.chat.contact.activity.USER_ACT_START", uri);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivity(intent);
                            }
                        } else {
                            // Code 408 shows the network-unavailable string, code 1000 shows "on
                            // exception", and any other code is shown with its number.
                            if (code == 408) {
                                Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                            } else if (code == 1000) {
                                Toast.makeText(getActivity(), "on exception", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "on failed:" + code, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }


                });

            } else {
                // A "p" code with an empty id is reported as not being a user's card.
                Toast.makeText(getActivity(), "不是一个用户的名片！", Toast.LENGTH_SHORT).show();
            }
        } else if ("g".equals(typeID)) {
            // A "g" code with an empty id does nothing.
            if (!"".equals(accid)) {
                NIMClient.getService(TeamService.class).searchTeam(accid)
                        .setCallback(new RequestCallback<Team>() {
                            @Override
                            public void onSuccess(Team team) {
                                if (isDestroyedCompatible()) {
                                    return;
                                }
                                // The group page opens only when the returned team's id matches
                                // the scanned id; otherwise nothing is shown.
                                if (team.getId().equals(finalAccid)) {
                                    String url = "content://com.zenvora.chat?action=addgroup&accid=" + finalAccid;
                                    Uri uri = Uri.parse(url);

                                    Intent intent = new Intent("com.zenvora.chat.contact.activity.GROUP_ACT_START", uri);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivity(intent);
                                }

                            }

                            @Override
                            public void onFailed(int code) {
                                if (isDestroyedCompatible()) {
                                    return;
                                }
                                // Code 803 is reported as "group does not exist"; other codes are
                                // shown with their number.
                                if (code == 803) {
                                    Toast.makeText(getActivity(), "群不存在", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "search team failed: " + code, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onException(Throwable exception) {
                                if (isDestroyedCompatible()) {
                                    return;
                                }
                                Toast.makeText(getActivity(), "search team exception：" + exception.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });

            }
        } else {
            // 开启浏览器
            if (!TextUtils.isEmpty(rawResult.getText()) && !TextUtils.isEmpty(rawResult.getText().trim())) {
                // Any text beginning with "http", which also covers "https", is sent to a viewer
                // app instead of a Toast.
                if (rawResult.getText().trim().startsWith("http")) {
                    if (!TextUtils.isEmpty(rawResult.getText().trim())) {
                        // When no app can open the link, the link is shown in a Toast instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawResult.getText().trim()));
                            startActivity(intent);
                        } catch (Exception e) {
                            // When no app takes the intent, or starting it throws, the link is
                            // shown as a Toast instead.
                            Toast.makeText(getActivity(), rawResult.getText().trim(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning here keeps the link from also being shown by the Toast below.
                    return;
                }
            }
            // Text that is not a link is simply shown as a Toast.
            if (!TextUtils.isEmpty(rawResult.getText())) {
                Toast.makeText(getActivity(), rawResult.getText().trim(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //*****************************保存图片*********************************************
    public void savePicture() {
        boolean success;
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();

        // With an empty path, the method returns without any message to the user.
        String path = imageAttachment.getPath();
        if (!TextUtils.isEmpty(path)) {
            // first copy to gallery
            String displayName = imageAttachment.getFileName();
            String extension;
            if (TextUtils.isEmpty(imageAttachment.getExtension())) {
                extension = "jpg";
            } else {
                extension = imageAttachment.getExtension();
            }
            // An attachment named "abc" with no extension is saved as "abc.jpg" in the system
            // image directory.
            displayName += "." + extension;
            String filePath = StorageUtil.getSystemImagePath() + displayName;
            // The name must be a bare file name so the copy stays inside the image directory, and
            // a copy result of -1 counts as failure; either way, the fail Toast is shown.
            success = isPlainFileName(displayName) && AttachmentStore.copy(path, filePath) != -1;
            if (success) {
                // second insert
                try {
                    // Save the type and path of the image in a ContentValues map.
                    ContentValues values = new ContentValues(2);
                    // The MIME type follows the extension; one the system does not know is recorded
                    // as JPEG.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType != null ? mimeType : "image/jpeg");
                    // The DATA column records the copied file's path so the gallery can find it.
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);

                    // Any exception from the insert shows the save-failed Toast, even though the
                    // file was already copied.
                    getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Toast.makeText(getActivity(), getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * "a/b.jpg" fails because getName returns "b.jpg"; "." and ".." are checked explicitly because
     * getName returns them unchanged.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && new File(name).getName().equals(name);
    }


}
