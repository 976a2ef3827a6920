/*
 * Picks and builds the view holder that draws one chat message. A static registry maps attachment
 * classes to holder classes. create walks the attachment's class chain to find the closest
 * registered entry, and falls back to the text holder. Holders are built by reflection, so each
 * registered class needs a public constructor that takes the adapter.
 */
package com.zenvora.chat.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Which view holder shows a message: the one registered for its attachment's class (or a
 * superclass of it); images as pictures; text and any other message are shown as text.
 */
public class MsgViewHolderFactory {

    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    static {
        register(ImageAttachment.class, MsgViewHolderPicture.class);
    }

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // A later register call for the same attachment class replaces the earlier holder.
        viewHolders.put(attach, viewHolder);
    }

    public static MsgViewHolderBase create(BaseMultiItemFetchLoadAdapter adapter, IMMessage message) {
        Class<? extends MsgViewHolderBase> viewHolder = null;
        if (message.getAttachment() != null) {
            Class<?> clazz = message.getAttachment().getClass();
            // Climbs superclasses until a match is found or Object's null superclass ends the
            // loop; for example, a subclass of ImageAttachment with no entry of its own still gets
            // MsgViewHolderPicture.
            while (viewHolder == null && clazz != null) {
                viewHolder = viewHolders.get(clazz);
                clazz = clazz.getSuperclass();
            }
        }
        if (viewHolder == null) {
            viewHolder = MsgViewHolderText.class;
        }
        try {
            return viewHolder.getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(adapter);
        } catch (Exception e) {
            // Any reflection failure, such as a missing public adapter constructor, becomes an
            // unchecked exception carrying the holder's class name.
            throw new IllegalStateException(viewHolder.getName(), e);
        }
    }
}
