/*
 * Base of a chain of responsibility for scanned text: handleRequest lets a link handle the request
 * if its canHandle accepts it, and otherwise forwards it to next.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;
import android.widget.Toast;

public abstract class QRHandler {

    public QRHandler next;
    Context context;

    protected abstract boolean canHandle(String request);

    protected abstract void handle(String request);

    public QRHandler(Context context) {
        this(context, null);
    }

    public QRHandler(Context context, QRHandler next) {
        this.next = next;
        this.context = context;
    }

    public final void handleRequest(String request) {
        if (canHandle(request)) {
            handle(request);
        } else {
            passToNext(request);
        }
    }

    /**
     * Forwards down the chain; when no next link exists, the request ends at onNotHandled, which
     * shows a short fixed toast.
     */
    protected void passToNext(String request) {
        if (next != null) {
            next.handleRequest(request);
        } else {
            onNotHandled(request);
        }
    }

    //默认实现，不处理
    private void onNotHandled(String msg) {
        Toast.makeText(context, "\u65e0\u6cd5\u8bc6\u522b\uff01\uff01!", Toast.LENGTH_SHORT).show();
    }
}
