/*
 * Binds a list of DocumentDetail rows to expandable list items. getView reuses row views through
 * ViewHolder, fills in the title, owner, date and status, and rebuilds the nested signer and
 * message lists with fillSigners and fillMessages. Tap handlers only flip expansion flags on the
 * document objects and call notifyDataSetChanged, so each redraw re-reads those flags in getView.
 * Tapping a title collapses the row opened by the previous tap, tracked in currentExpanded, and
 * hands the new row's detail panel to OnExpandableDetailListener. Sign-now and thumbnail taps both
 * go to OnDocumentClickListener, flagged by whether the adapter shows pending documents.
 */
package com.zaldenia.docuten.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zaldenia.docuten.R;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.api.vo.DocumentDetail;
import com.zaldenia.docuten.api.vo.DocumentMessage;
import com.zaldenia.docuten.api.vo.DocumentSigner;
import com.zaldenia.docuten.listener.OnDocumentClickListener;
import com.zaldenia.docuten.listener.OnExpandableDetailListener;
import com.zaldenia.docuten.ui.BaseActivity;
import com.zaldenia.docuten.ui.DocumentsListActivity.DocState;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Adaptador para las listas de documentos de Docuten
 */
public class DocumentsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getView reads it by position, and fillSigners and
     * fillMessages sort each document's nested lists in place.
     */
    private List<DocumentDetail> list;
    private Context context;
    private OnExpandableDetailListener onExpandableDetailListener;
    private OnDocumentClickListener onDocumentClickListener;
    /**
     * Fixed for the adapter's lifetime, so every row takes the same branch for the sign-now label
     * and the same pending flag passed to the click listener.
     */
    private DocState docState;
    /**
     * Compared exactly against each signer's address to choose the first-person state messages in
     * getStateDescription.
     */
    private String username;
    /**
     * The document most recently opened by a title tap, collapsed when another one opens; null
     * after it is closed or before any tap.
     */
    private DocumentDetail currentExpanded = null;

    public DocumentsAdapter (Context context, List<DocumentDetail> list, DocState docState, OnExpandableDetailListener onExpandableDetailListener, OnDocumentClickListener onDocumentClickListener, String username) {
        this.list = list;
        this.context = context;
        this.onExpandableDetailListener = onExpandableDetailListener;
        this.onDocumentClickListener = onDocumentClickListener;
        this.docState = docState;
        this.username = username;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DocumentDetail currentDocument = (DocumentDetail)getItem(position);
        final ViewHolder holder;
        // Only a freshly inflated row looks up its child views; recycled rows take them from the
        // tag. Because of this, every property below must be set on each bind, or the row would
        // keep the previous document's state.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list, parent, false);
            holder = new ViewHolder();
            holder.text = view.findViewById(R.id.text);
            holder.layout_detail = view.findViewById(R.id.layout_detail);
            holder.sign_now = view.findViewById(R.id.sign_now);
            holder.thumbnail = view.findViewById(R.id.thumbnail);
            holder.petitioner = view.findViewById(R.id.petitioner);
            holder.shippingDate = view.findViewById(R.id.shipping_date);
            holder.state = view.findViewById(R.id.status);
            holder.txtSignatures = view.findViewById(R.id.signatures);
            holder.listSignLayout = view.findViewById(R.id.layout_list_sign);
            holder.listMsgLayout = view.findViewById(R.id.layout_list_msg);
            holder.txtMessages = view.findViewById(R.id.messages);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Expansion lives on the document, not on the view, so a recycled row shows the state of
        // whichever document it now binds.
        holder.layout_detail.setVisibility(currentDocument.isExpanded() ? View.VISIBLE : View.GONE);
        if(!currentDocument.isExpanded())
            holder.text.setCompoundDrawablesWithIntrinsicBounds(getDrawableByState(currentDocument.getStatus_code()), 0, R.drawable.details_icon_open, 0);
        else
            holder.text.setCompoundDrawablesWithIntrinsicBounds(getDrawableByState(currentDocument.getStatus_code()), 0, R.drawable.details_icon_close, 0);

        // Listeners are replaced on every bind because they capture this position and document; a
        // recycled row would otherwise act on the old one.
        holder.text.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening a row collapses the previously opened one and notifies the listener with
                // the detail panel so the panel can be filled. Closing only clears the flag and
                // currentExpanded.
                if(!currentDocument.isExpanded()) {
                    currentDocument.setExpanded(true);
                    if (currentExpanded != null)
                        currentExpanded.setExpanded(false);
                    currentExpanded = currentDocument;
                    if(onExpandableDetailListener != null)
                        onExpandableDetailListener.onExpandableDetail(position, currentDocument, holder.layout_detail);
                } else {
                    currentDocument.setExpanded(false);
                    currentExpanded = null;
                }
                // Redraws every visible row so both the newly opened row and the collapsed row
                // pick up their new flags.
                notifyDataSetChanged();
            }
        });
        // Sign-now and thumbnail taps report the same call; the boolean tells the listener whether
        // this list holds pending documents.
        holder.sign_now.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onDocumentClickListener != null)
                    onDocumentClickListener.onSignNowClick(position, currentDocument, docState == DocState.PENDING);
            }
        });

        //SETTING THE TEXT VALUES
        holder.text.setText(currentDocument.getTitle());
        // Pending lists keep the layout's own sign-now label; all other lists show the
        // view-document label instead.
        if(docState != DocState.PENDING) {
            holder.sign_now.setText(context.getResources().getString(R.string.view_doc));
        }
        holder.thumbnail.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onDocumentClickListener != null)
                    onDocumentClickListener.onSignNowClick(position, currentDocument, docState == DocState.PENDING);
            }
        });
		  //DOWNLOADING THUMBNAIL
		  // id() selects the view and sets the default cache policy that image() reads.
		  AQuery aQuery = new AQuery(holder.thumbnail).id(holder.thumbnail);
		  // Requests the thumbnail with memory and file caching, shows any bitmap already cached
		  // for the same URL while loading, and falls back to icon_doc_01.
		  aQuery.image(currentDocument.getThumbnail_url(), true, true, 0, R.drawable.icon_doc_01, aQuery.getCachedImage(currentDocument.getThumbnail_url()), AQuery.FADE_IN_NETWORK, 0);
        
        holder.petitioner.setText(currentDocument.getOwner());
        // formatDate hands back the raw string when it does not match the expected timestamp
        // pattern.
        holder.shippingDate.setText(formatDate(currentDocument.getDate()));
        holder.state.setText(getStateDocument(currentDocument.getStatus_code()));
        // A null signer or message list counts as zero. For example, three signers label the
        // header with the signers string followed by " (3)".
        int signCount = 0, msgCount = 0;
        if (currentDocument.getSigners() != null)
            signCount = currentDocument.getSigners().size();
        holder.txtSignatures.setText(context.getResources().getString(R.string.signers) + " (" + signCount + ")");
        // Nested rows are rebuilt on every bind, even while the list is collapsed, so counts and
        // contents always match the bound document.
        fillSigners(holder.listSignLayout, currentDocument);

        // The expand toggle and its icon are only set up when there is at least one signer; a row
        // with none drops those of the document it showed before.
        if(signCount > 0) {
            if(currentDocument.isSignersExpanded()) {
                holder.listSignLayout.setVisibility(View.VISIBLE);
                holder.txtSignatures.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.details_icon_close, 0);
            } else {
                holder.listSignLayout.setVisibility(View.GONE);
                holder.txtSignatures.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.details_icon_open, 0);
            }
            final int numSigners = signCount;
            // Flips the signer flag and redraws; getView then shows or hides the list and swaps
            // the open and close icons.
            holder.txtSignatures.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(numSigners > 0 && !currentDocument.isSignersExpanded())
                        currentDocument.setSignersExpanded(true);
                    else
                        currentDocument.setSignersExpanded(false);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.listSignLayout.setVisibility(View.GONE);
            holder.txtSignatures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.txtSignatures.setOnClickListener(null);
        }
        if (currentDocument.getMessages() != null)
            msgCount = currentDocument.getMessages().size();
        holder.txtMessages.setText(context.getResources().getString(R.string.messages) + " (" + msgCount + ")");
        fillMessages(holder.listMsgLayout, currentDocument);

        // Same pattern as the signers block: a count of zero hides the list, clears the icon and
        // detaches the toggle.
        if(msgCount > 0) {
            if(currentDocument.isMessagesExpanded()) {
                holder.listMsgLayout.setVisibility(View.VISIBLE);
                holder.txtMessages.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.details_icon_close, 0);
            } else {
                holder.listMsgLayout.setVisibility(View.GONE);
                holder.txtMessages.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.details_icon_open, 0);
            }
            final int numMessages = msgCount;
            holder.txtMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(numMessages > 0 && !currentDocument.isMessagesExpanded())
                        currentDocument.setMessagesExpanded(true);
                    else
                        currentDocument.setMessagesExpanded(false);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.listMsgLayout.setVisibility(View.GONE);
            holder.txtMessages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.txtMessages.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Rebuilds the signer rows under layout. Old children are removed first because the layout
     * belongs to a recycled row. The signers are sorted in place by their natural ordering, which
     * also reorders the document's own list.
     */
    private void fillSigners(LinearLayout layout, DocumentDetail currentDocument) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout.removeAllViews();

        if (currentDocument.getSigners() != null) {
            List<DocumentSigner> signers = currentDocument.getSigners();

            Collections.sort(signers);

            for(int i = 0; i < signers.size(); i++) {
                // Each item is inflated fresh, so any field left unset below keeps its layout
                // default rather than a value from another signer.
                View itemView = inflater.inflate(R.layout.item_signature, null);
                RelativeLayout parent = itemView.findViewById(R.id.parentSignature);
                TextView name = itemView.findViewById(R.id.name);
                // The signer status drives both the HTML description and whether the signature
                // detail block is shown.
                String state = signers.get(i).getStatus();
                name.setText(Html.fromHtml(getStateDescription(signers.get(i).getEmail(), state)));
                // Only signed entries reveal the detail block, with the date, the signature type,
                // and either the biometric device or the certificate organization.
                if(DocumentSigner.STATE_SIGNED.equals(state)) {
                    itemView.findViewById(R.id.layout_sign_detail).setVisibility(View.VISIBLE);
                    TextView date = itemView.findViewById(R.id.date);
                    TextView type = itemView.findViewById(R.id.type);
                    TextView labelData = itemView.findViewById(R.id.lbl_sign_data);
                    TextView data = itemView.findViewById(R.id.sign_data);

                    date.setText(formatDate(signers.get(i).getSignature_date()));
                    if(DocumentSigner.TYPE_BIOMETRIC.equals(signers.get(i).getSignature_type())) {
                        type.setText(context.getResources().getString(R.string.biometric_signature));
                        labelData.setText(context.getResources().getString(R.string.signing_device));
                        String sigData = signers.get(i).getBiometric_signature_device();
                        // A null or empty device name leaves the data field at its layout default.
                        if(sigData != null && sigData.length() > 0)
                            data.setText(sigData);
                    } else {
                        type.setText(context.getResources().getString(R.string.digital_certificate));
                        labelData.setText(context.getResources().getString(R.string.organization));
                        data.setText(signers.get(i).getCert_organization());
                    }
                }
                // Alternates row shading starting with light grey: index 0 gets 245, index 1 gets
                // white 255, index 2 gets 245 again.
                int rgb = 255;
                if(i % 2 == 0)
                    rgb = 245;
                parent.setBackgroundColor(Color.rgb(rgb,rgb,rgb));

                layout.addView(itemView);
            }
        }
    }

    /**
     * Builds the message thread the same way as fillSigners, sorting the messages in place.
     * Messages are laid out as alternating bubbles: even indexes are aligned left with the left
     * bubble background, odd indexes right with the right one.
     */
    private void fillMessages(LinearLayout layout, DocumentDetail currentDocument) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout.removeAllViews();

        if (currentDocument.getMessages() != null) {
            List<DocumentMessage> messages = currentDocument.getMessages();

            Collections.sort(messages);

            for(int i = 0; i < messages.size(); i++) {
                View itemView = inflater.inflate(R.layout.item_message, null);
                RelativeLayout parent = itemView.findViewById(R.id.parentMessage);
                TextView user = itemView.findViewById(R.id.user);
                // Shows the matching signer's name when the author's address is among the signers;
                // otherwise the raw user string is shown.
                user.setText(getNameByUser(messages.get(i).getUser(), currentDocument));
                TextView date = itemView.findViewById(R.id.date);
                date.setText(formatDate(messages.get(i).getDate()));
                TextView msg = itemView.findViewById(R.id.msg);
                msg.setText("\"" + messages.get(i).getMessage() + "\"");
                user.setGravity(i % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
                date.setGravity(i % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
                msg.setBackgroundResource(i % 2 == 0 ? R.drawable.bg_comment_left : R.drawable.bg_comment_right);

                // The alignment rule is added to a freshly inflated view's params, so no opposite
                // rule from an earlier message can remain.
                if(i % 2 == 0)
                    ((RelativeLayout.LayoutParams) msg.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                else
                    ((RelativeLayout.LayoutParams) msg.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


                int rgb = 255;
                if(i % 2 == 0)
                    rgb = 245;
                parent.setBackgroundColor(Color.rgb(rgb,rgb,rgb));

                layout.addView(itemView);
            }
        }
    }

    /**
     * Picks the left icon for the title row. The switch compares case-sensitively, and any other
     * state returns 0, which setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
     */
    public int getDrawableByState(String state) {
        switch (state) {
            case Document.STATE_ENDED:
                return R.drawable.icon_ended;
            case Document.STATE_REJECTED:
                return R.drawable.icon_rejected;
            case Document.STATE_EXPIRED:
                return R.drawable.icon_expired;
            default:
                return 0;
        }
    }

    /**
     * Matches emails ignoring case and falls back to the raw user string when no signer matches,
     * or the signer list is null.
     */
    private CharSequence getNameByUser(String user, DocumentDetail document) {
        for(int i = 0; document.getSigners() != null && i < document.getSigners().size(); i++) {
            DocumentSigner signer = document.getSigners().get(i);
            if(signer.getEmail().equalsIgnoreCase(user)) {
                return signer.getName();
            }
        }
        return user;
    }


    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, then prints it in the device's
     * default time zone without seconds. For example, a value ending T14:30:00.000Z shows 15:30 on
     * a device at UTC+1. Input that fails to parse is logged and returned unchanged.
     */
    private String formatDate(String date){        
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        source.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat target = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            date = target.format(source.parse(date));
            Log.i("stDate: ", date);
        } catch (ParseException e) {
            Log.w(BaseActivity.TAG, "Error in date formatting");
        }

        return date;
    }

    /**
     * Builds HTML for Html.fromHtml in fillSigners. By default this is the bold address, a space
     * and the state message. When the signer is the current user, the whole text is replaced by
     * the first-person message without the address. Sent and opened share one message, an expired
     * other signer gets the address between two message parts, and an unknown status leaves just
     * the bold address.
     */
    private String getStateDescription(String user, String status) {
        // The signer address is escaped before it is placed into the HTML markup
        String safeUser = TextUtils.htmlEncode(String.valueOf(user));
        String msg = "<b>" + safeUser + "</b> ";
        if(DocumentSigner.STATE_CREATED.equals(status)) {
            // Compares the raw, unescaped address case-sensitively, unlike the case-insensitive
            // match in getNameByUser.
            if(username.equals(user)) {
                msg = context.getString(R.string.state_created_message_own);
            } else
                msg += context.getString(R.string.state_created_message);
        } else if(DocumentSigner.STATE_SENT.equals(status) || DocumentSigner.STATE_OPENED.equals(status)) {
            if(username.equals(user)) {
                msg = context.getString(R.string.state_sent_message_own);
            } else
                msg += context.getString(R.string.state_sent_message);
        } else if(DocumentSigner.STATE_SIGNED.equals(status)) {
            if(username.equals(user)) {
                msg = context.getString(R.string.state_signed_message_own);
            } else
                msg += context.getString(R.string.state_signed_message);
        } else if(DocumentSigner.STATE_REJECTED.equals(status)) {
            if(username.equals(user)) {
                msg = context.getString(R.string.state_rejected_message_own);
            } else
                msg += context.getString(R.string.state_rejected_message);
        } else if(DocumentSigner.STATE_EXPIRED.equals(status)) {
            if(username.equals(user)) {
                msg = context.getString(R.string.state_expired_message_own);
            } else
                msg = context.getString(R.string.state_expired_message_1) + " <b>" + safeUser + "</b> " + context.getString(R.string.state_expired_message_2);
        }

        return msg;
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView text;
        View layout_detail;
        TextView sign_now;
        ImageView thumbnail;
        TextView petitioner;
        TextView shippingDate;
        TextView state;
        TextView txtSignatures;
        LinearLayout listSignLayout;
        LinearLayout listMsgLayout;
        TextView txtMessages;
    }

    /**
     * Maps a document status to its label, ignoring case. A status equal to Document.STATE_PENDING
     * in any letter case gives the pending string, and an unmatched status yields a single space.
     */
    public String getStateDocument(String state){
        if(state.equalsIgnoreCase(Document.STATE_PENDING)){
            return context.getResources().getString(R.string.pending);
        }else if(state.equalsIgnoreCase(Document.STATE_REJECTED)){
            return context.getResources().getString(R.string.rejected);
        }else if(state.equalsIgnoreCase(Document.STATE_EXPIRED)){
            return context.getResources().getString(R.string.expired);
        }else if(state.equalsIgnoreCase(Document.STATE_ENDED)){
            return context.getResources().getString(R.string.ended);
        }
        return " ";
    }

}
