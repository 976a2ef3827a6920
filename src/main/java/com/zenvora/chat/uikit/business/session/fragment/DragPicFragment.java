/*
 * Shows one chat image message full screen in a draggable viewer page, downloading the original
 * attachment when it is not yet local. initView reads the message from the page data, picks GIF or
 * still mode from the extension and calls requestOriImage, which either renders at once or starts
 * a download and waits for statusObserver to report success or failure. Still images are decoded
 * to bitmaps, and GIFs go through Glide. A long press scans the picture for a QR code and opens a
 * menu to save, forward or act on the code, and forward picks come back through onActivityResult
 * by request code.
 */
package com.zenvora.chat.uikit.business.session.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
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
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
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
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片浏览界面
 */
public class DragPicFragment extends DragFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Display modes, chosen once in initView from the attachment extension. GIF mode loads through
     * Glide's GIF decoder, while normal mode decodes bitmaps directly and shows a thumbnail during
     * the download.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_GIF = 1;

    /**
     * Bound to the looper of the thread that constructs the fragment, so work posted in
     * onDownloadSuccess runs later on that thread instead of inside the caller.
     */
    private Handler handler = new Handler();

    private View loadingLayout;
    PinchImageView dragview;
    private View ivMore;

    /**
     * Defaults to normal, so a page without a message still has a mode for the placeholder
     * lookups.
     */
    private int mode = MODE_NORMAL;

    protected CustomAlertDialog alertDialog;

    /**
     * Handle of the attachment download in flight. onDestroyView aborts and clears it so a closed
     * page does not keep downloading.
     */
    private AbortableFuture downloadFuture;

    /**
     * The message being shown. Every display, menu, save and forward path casts its attachment to
     * ImageAttachment, so the page data must be an image message.
     */
    private IMMessage message;
    /**
     * Set to the shown message when a forward picker opens. The forward itself in doForwardMessage
     * reads message, not this field.
     */
    public IMMessage forwardMessage;

    @Override
    public View getDragView() {
        // Returns null before the layout view exists, so the drag container can ask for the view
        // at any time.
        return view == null ? null : view.findViewById(R.id.dragview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.fragment_drag_pic);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the layout is inflated. A null message skips mode detection and the download, but
     * the tap and long-press listeners are still wired.
     */
    @Override
    public void initView() {
        dragview = view.findViewById(R.id.dragview);
        loadingLayout = view.findViewById(R.id.loading_layout);
        message = (IMMessage) data;
        if (message != null) {
            mode = ImageUtil.isGif(((ImageAttachment) message.getAttachment()).getExtension()) ? MODE_GIF : MODE_NORMAL;
            requestOriImage(message);
        }

        // A single tap closes the viewer through the activity's back handling. The isAdded check
        // avoids calling into an activity the page has already left.
        dragview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAdded() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        ivMore = view.findViewById(R.id.iv_more);
        ivMore.setOnClickListener(this);
        dragview.setOnLongClickListener(this);

        // Created once per view and reused. showWatchPictureAction clears and refills its items
        // each time it opens.
        alertDialog = new CustomAlertDialog(getActivity());
    }

    /**
     * 下载原图
     * 
     * @param message
     */
    private void requestOriImage(IMMessage message) {
        // Renders at once when the attachment is already transferred with a local path. Otherwise
        // the thumbnail goes up, the download starts and the observer waits for this message's
        // status changes.
        if (!isOriginImageHasDownloaded(message)) {
            onDownloadStart(message);
            // Stored before registering, so the observer's isTheSame check compares incoming
            // events against this message.
            this.message = message;
            downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            registerObservers(true);
        } else {
            onDownloadSuccess(message);
        }
    }

    /**
     * The same observer instance registers and unregisters, so the false call in onDestroyView
     * removes exactly the one added here.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, register);
    }

    /**
     * Unregistering first stops status events from reaching a view that is going away. Aborting
     * the future ends a download that no page will display.
     */
    @Override
    public void onDestroyView() {
        registerObservers(false);
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadFuture = null;
        }
        super.onDestroyView();
    }

    /**
     * Receives status events for all messages and handles only the ones matching the shown
     * message, ignoring them once the page is detached. Any status other than
     * transferred-with-path or fail, such as one still in progress, is ignored, so the loading
     * view stays up.
     */
    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {

        @Override
        public void onEvent(IMMessage message) {
            if (message.isTheSame(DragPicFragment.this.message)) {
                if (isDestroyedCompatible()) {
                    return;
                }
                
                if (isOriginImageHasDownloaded(message)) {
                    onDownloadSuccess(message);
                } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                    onDownloadFailed();
                }
            }
        }
    };

    /**
     * Hides the spinner, shows the failure drawable (the same one in either mode) and then reports
     * the failure in a long Toast.
     */
    private void onDownloadFailed() {
        loadingLayout.setVisibility(View.GONE);
        if (mode == MODE_NORMAL) {
            dragview.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
        } else if (mode == MODE_GIF) {
            dragview.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
        }
        Toast.makeText(getActivity(), R.string.download_picture_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * 兼容4.2以前isDestroyed的判断
     *
     * @return
     */
    public boolean isDestroyedCompatible() {
        // Both branches return the same value, whether the page is detached from its activity. The
        // API level check only decides which helper computes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        } else {
            return !isAdded();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return !isAdded();
    }

    /**
     * The spinner shows only while there is no local original path. Normal mode also puts the
     * thumbnail up at once, while GIF mode waits for the file.
     */
    private void onDownloadStart(IMMessage message) {
        if (TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
        if (mode == MODE_NORMAL) {
            setThumbnail(message);
        }
    }

    /**
     * 显示缩略图，没有缩略图时用原图，都没有时显示默认图
     * 
     * @param message
     */
    private void setThumbnail(IMMessage message) {
        // The thumbnail is tried first and the original path is the fallback. Each decoded bitmap
        // goes through rotateBitmapInNeeded with the same path it was decoded from.
        String path, thumbPath;
        Bitmap bmp = null;
        thumbPath = ((ImageAttachment) message.getAttachment()).getThumbPath();
        path = ((ImageAttachment) message.getAttachment()).getPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            bmp = BitmapDecoder.decodeSampledForDisplay(thumbPath);
            bmp = ImageUtil.rotateBitmapInNeeded(thumbPath, bmp);
        } else if (!TextUtils.isEmpty(path)) {
            bmp = BitmapDecoder.decodeSampledForDisplay(path);
            bmp = ImageUtil.rotateBitmapInNeeded(path, bmp);
        }

        // A null bitmap covers both the case with no path at all and a decode that failed. Either
        // way the loading drawable is shown.
        if (bmp != null) {
            dragview.setImageBitmap(bmp);
        } else {
            dragview.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnLoading()));
        }
    }

    /**
     * Normal mode posts the decode to the handler, so it runs after the current call returns, even
     * when reached from requestOriImage during initView. GIF mode starts the Glide load straight
     * away.
     */
    private void onDownloadSuccess(final IMMessage message) {
        loadingLayout.setVisibility(View.GONE);
        if (mode == MODE_NORMAL) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setImageView(message);
                }
            });
        } else if (mode == MODE_GIF) {
            displaySimpleImage();
        }
    }

    /**
     * Uses the original file when present and otherwise shows the thumbnail as a GIF preview.
     */
    private void displaySimpleImage() {
        String path = ((ImageAttachment) message.getAttachment()).getPath();
        String thumbPath = ((ImageAttachment) message.getAttachment()).getThumbPath();
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this).asGif().load(new File(path)).into(dragview);

        } else {
            if (!TextUtils.isEmpty(thumbPath)) {
                Glide.with(this).asGif().load(new File(thumbPath)).into(dragview);
            }
            // 只有收到的消息、并且没下载成功的才重新拉取
            if (message.getDirect() == MsgDirectionEnum.In) {
                // This cannot loop back here endlessly, because requestOriImage calls
                // onDownloadSuccess only when the path is non-empty, and this branch runs only
                // when it is empty.
                requestOriImage(message);
            }
        }

    }

    /**
     * Decodes the original, passing the extra false argument to decodeSampledForDisplay, unlike
     * setThumbnail. A null result despite a path means the file could not be decoded, which gets
     * an error Toast and the failure drawable.
     */
    private void setImageView(IMMessage message) {
        String path = ((ImageAttachment) message.getAttachment()).getPath();

        if (TextUtils.isEmpty(path)) {
            dragview.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnLoading()));
        } else {
            Bitmap bmp = BitmapDecoder.decodeSampledForDisplay(path, false);
            bmp = ImageUtil.rotateBitmapInNeeded(path, bmp);

            if (bmp == null) {
                Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                dragview.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
            } else {
                dragview.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Both modes return the same default drawable.
     */
    private int getImageResOnLoading() {
        if (mode == MODE_NORMAL) {
            return R.drawable.nim_image_default;
        } else {
            return R.drawable.nim_image_default;
        }
    }

    /**
     * Counts as downloaded only when the SDK status is transferred and a local path is set. A
     * transferred status without a path still triggers a download.
     */
    private boolean isOriginImageHasDownloaded(IMMessage message) {
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    private int getImageResOnFailed() {
        return R.drawable.nim_image_download_failed;
    }

    private void loadImage(String path) {
        RequestOptions options = new RequestOptions().priority(Priority.HIGH);
        if (mode == MODE_GIF) {
            Glide.with(this).asGif().load(new File(path)).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options).into(dragview);
        } else {
            Glide.with(this).load(new File(path)).transition(DrawableTransitionOptions.withCrossFade()).apply(options)
                    .into(dragview);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void onDragStatus(int status) {
        LogUtil.i("status:" + status);
        // The menu button shows only while the drag status is STATUS_NORMAL and hides for every
        // other status.
        ivMore.setVisibility(status == STATUS_NORMAL ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the menu button is handled here, and it opens the menu activity with the shown message.
     * The image view's tap has its own listener set in initView.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_more) {
            WatchPicAndVideoMenuActivity.startActivity(getActivity(), message);
        }
    }

    /**
     * Returning true consumes the long press, so the image view's tap handler does not also fire
     * and close the viewer.
     */
    @Override
    public boolean onLongClick(View v) {
        onLongClick();
        return true;
    }

    /**
     * Decodes the image the same way as setThumbnail, thumbnail first, and then scans it for a QR
     * code. The menu opens whether or not a code is found, and a missing bitmap opens it at once
     * without scanning.
     */
    protected void onLongClick() {
        // 识别二维码
        Log.i("QRCode", "onImageGestureLongPress");
        String path, thumbPath;
        Bitmap bmp = null;
        thumbPath = ((ImageAttachment) message.getAttachment()).getThumbPath();
        path = ((ImageAttachment) message.getAttachment()).getPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            bmp = BitmapDecoder.decodeSampledForDisplay(thumbPath);
            bmp = ImageUtil.rotateBitmapInNeeded(thumbPath, bmp);
        } else if (!TextUtils.isEmpty(path)) {
            bmp = BitmapDecoder.decodeSampledForDisplay(path);
            bmp = ImageUtil.rotateBitmapInNeeded(path, bmp);
        }
        if (bmp == null) {
            showWatchPictureAction(null);
            return;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Holds one ARGB int per pixel with a row stride equal to the width. For example, a 200 by
        // 300 bitmap gives 60,000 entries, the layout RGBLuminanceSource reads to build grayscale.
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // 得到一个RGB的二进制图像
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));// HybridBinarizer
                                                                                  // 混合解析器，另外一种GlobalHistogramBinarizer
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            // NotFoundException means no code was seen, while Checksum and Format mean a code was
            // found but could not be read. All three only log and leave result null.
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
     * 查看图片的菜单
     */
    protected void showWatchPictureAction(final Result rawResult) {
        // Acts as a toggle: a call while the dialog is open just closes it without rebuilding.
        // Items are cleared before refilling so entries from an earlier opening do not pile up.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.clearData();
            // Without a local original path no item is added, and the dialog still opens with no
            // entries.
            String path = ((ImageAttachment) message.getAttachment()).getPath();
            // 判断文件是否存在
            if (!TextUtils.isEmpty(path)) {
                {
                    String title = getString(R.string.save_to_device);
                    alertDialog.addItem(title, new CustomAlertDialog.onSeparateItemClickListener() {

                        @Override
                        public void onClick() {
                            savePicture();
                        }
                    });
                }

                // 转发
                {
                    alertDialog.addItem("发送到个人", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {

                            forwardMessage = message;

                            ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                            option.title = "选择转发的人";
                            option.type = ContactSelectActivity.ContactSelectType.BUDDY;
                            option.multi = false;
                            option.maxSelectNum = 1;

                            Intent intent = new Intent();
                            intent.putExtra(ContactSelectActivity.EXTRA_DATA, option);
                            intent.setClass(getActivity(), ContactSelectActivity.class);

                            // Request code 1 is matched in onActivityResult to forward to the
                            // single chosen buddy as a P2P session.
                            startActivityForResult(intent, 1);

                        }
                    });
                }
                // 转发
                {
                    alertDialog.addItem("发送到群组", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {

                            forwardMessage = message;

                            ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                            option.title = "选择转发的群";
                            option.type = ContactSelectActivity.ContactSelectType.TEAM;
                            option.multi = false;
                            option.maxSelectNum = 1;

                            Intent intent = new Intent();
                            intent.putExtra(ContactSelectActivity.EXTRA_DATA, option);
                            intent.setClass(getActivity(), ContactSelectActivity.class);

                            // Request code 2 is matched in onActivityResult to forward to the
                            // single chosen team.
                            startActivityForResult(intent, 2);

                        }
                    });
                }
                // 识别二维码
                if (rawResult != null) {
                    // Added only when the long-press scan found a code. The captured result is
                    // parsed only if the user picks this item.
                    alertDialog.addItem("识别图中二维码", new CustomAlertDialog.onSeparateItemClickListener() {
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

    /**
     * 页面返回数据的处理
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only on an OK result with a non-empty selection. Since maxSelectNum is 1, only
        // the first id is used, and unknown request codes are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
            if (selected == null || selected.isEmpty()) {
                return;
            } else {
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
        }

    }

    /**
     * Builds a new image message from the local file for the chosen session rather than resending
     * the original, and does nothing without a local path. The new message is posted to the
     * default EventBus right after sendMessage is called.
     */
    private void doForwardMessage(String sessionId, SessionTypeEnum type) {
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        String path = imageAttachment.getPath();
        if (!TextUtils.isEmpty(path)) {
            IMMessage msg = MessageBuilder.createImageMessage(sessionId, type, new File(path));
            if (msg == null) {
                // A null builder result gets a short Toast, and nothing is sent.
                Toast.makeText(getActivity(), "该类型不支持转发", Toast.LENGTH_SHORT).show();
            } else {
                NIMClient.getService(MsgService.class).sendMessage(msg, true);
                EventBus.getDefault().post(msg);
            }
        }
    }

    /**
     * 处理结果
     *
     * @param rawResult
     */
    private void handleQrResult(Result rawResult) {
        // Both start empty, so any parsing failure falls through to the generic text branch below.
        // For example, text ending in "/v2/jump/p/abc" gives the part "p/abc", which splits into
        // typeID p and accid abc. Text without the marker makes segments[1] throw, and the catch
        // only logs it.
        String typeID = "";
        String accid = "";

        try {
            String[] segments = rawResult.getText().trim().split("/v2/jump/");
            Log.i("jiexi", segments[1]);
            segments = segments[1].split("/");
            Log.i("jiexi", segments[1]);
            if (segments.length > 0) {
                typeID = segments[0];
                accid = segments[1];
            } else {
                Toast.makeText(getActivity(), "无法识别！！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("QRCode", rawResult.getText());
        }

        // Type p looks the account up as a user and opens the add-friend screen through an
        // implicit intent whose content URI carries the id. An empty id only shows a Toast.
        if ("p".equals(typeID)) {
            if (!"".equals(accid)) {
                final String finalAccid = accid;
                NimUIKit.getUserInfoProvider().getUserInfoAsync(accid, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        // The progress dialog is dismissed before the detached check, so it closes
                        // even when the page is gone.
                        DialogMaker.dismissProgressDialog();
                        // The viewer may have been closed while the lookup ran; a page that has
                        // left its activity can start and show nothing.
                        if (isDestroyedCompatible()) {
                            return;
                        }
                        if (success) {

                            if (result == null) {
                                EasyAlertDialogHelper.showOneButtonDialog(getActivity(), "该用户不存在",
                                        "请检查你输入的帐号是否正确", "确定", false, null);
                            } else {
                                String url = "content://com.zenvora.chat?action=addfriend&accid=" + finalAccid;
                                Uri uri = Uri.parse(url);
                                // 通过uri转化为上下文来打开Uri
                                Log.i("QRCode", "扫描成功 " + uri);
                                Intent intent = new Intent("com.zenvora.chat.contact.activity.USER_ACT_START", uri);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivity(intent);

                            }
                        } else {
                            // Codes 408 and 1000 get their own Toasts, and any other failure code
                            // is shown in the message text.
                            if (code == 408) {
                                Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (code == 1000) {
                                Toast.makeText(getActivity(), "on exception", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "on failed:" + code, Toast.LENGTH_SHORT).show();
                            }

                            return;
                        }
                    }
                });

            } else {
                Toast.makeText(getActivity(), "不是一个用户的名片！", Toast.LENGTH_SHORT).show();
            }

        } else if ("g".equals(typeID)) {
            // Type g searches for the team and opens the join screen only when the found team's id
            // equals the scanned one. An empty id does nothing here, with no Toast, unlike the
            // user branch.
            if (!"".equals(accid)) {
                final String finalAccid = accid;
                NIMClient.getService(TeamService.class).searchTeam(accid).setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        if (isDestroyedCompatible()) {
                            return;
                        }
                        if (team.getId().equals(finalAccid)) {

                            String url = "content://com.zenvora.chat?action=addgroup&accid=" + finalAccid;
                            Uri uri = Uri.parse(url);
                            // 通过uri转化为上下文来打开Uri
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
                        Toast.makeText(getActivity(), "search team exception：" + exception.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // Trimmed text that starts with http in any letter case is opened as a link, so
            // "HTTP..." also qualifies after lowercasing. Other non-empty text is shown in a long
            // Toast.
            if (!TextUtils.isEmpty(rawResult.getText()) && !TextUtils.isEmpty(rawResult.getText().trim())
                    && rawResult.getText().trim().toLowerCase().startsWith("http")) {
                if (!TextUtils.isEmpty(rawResult.getText().trim())) {
                    // 如果是url格式的数据，则打开网页
                    try {
                        // When no app can open the link, the link is shown in a Toast instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(rawResult.getText().trim()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), rawResult.getText().trim(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(rawResult.getText())) {
                    Toast.makeText(getActivity(), rawResult.getText().trim(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the local original into the system image directory, named by the attachment's file
     * name plus its extension, and then registers the copy with MediaStore. For example, file name
     * abc with an empty extension becomes abc.jpg. Nothing happens without a local path.
     */
    public void savePicture() {
        ImageAttachment imgAttachment = (ImageAttachment) message.getAttachment();
        String sourcePath = imgAttachment.getPath();

        if (!TextUtils.isEmpty(sourcePath)) {
            String fileName = imgAttachment.getFileName();
            String ext;
            if (TextUtils.isEmpty(imgAttachment.getExtension())) {
                ext = "jpg";
            } else {
                ext = imgAttachment.getExtension();
            }
            String name = fileName + "." + ext;
            String dirs = StorageUtil.getSystemImagePath();

            // 图片复制到对应目录
            String target = dirs + name;
            // A return of -1 from copy is treated as failure and skips the MediaStore insert.
            long result = AttachmentStore.copy(sourcePath, target);
            if (result != -1) {
                try {
                    ContentValues values = new ContentValues(2);
                    // The type follows the extension; one the system does not know is registered
                    // as image/jpeg.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, target);
                    // Any exception while building or inserting the record is caught and reported
                    // as a failed save. The copied file stays on disk.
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

}
