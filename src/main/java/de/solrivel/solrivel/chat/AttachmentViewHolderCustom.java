/*
 * Shows a chat attachment's text in the language of the device. The attachment text is read as
 * JSON, and the value under the chosen language code is displayed. Only "en", "de" and "es" are
 * used as keys; any other device language falls back to "en". If the text cannot be parsed, the
 * raw text is shown instead.
 */
package de.solrivel.solrivel.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerex.sdk.chat.adapter.BaseAttachmentViewHolder;
import com.qualerex.sdk.chat.adapter.MessageListItem;
import com.qualerex.sdk.chat.model.Attachment;
import com.qualerex.sdk.chat.view.MessageListView;
import com.qualerex.sdk.chat.view.MessageListViewStyle;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.utils.StringUtils;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;

public class AttachmentViewHolderCustom extends BaseAttachmentViewHolder {

    private final String TAG = "AttachmentViewHolder";
    /**
     * Looked up once in the constructor, so bind only has to set its text.
     */
    private TextView attachmentText;

    public AttachmentViewHolderCustom(int id, ViewGroup parent) {
        super(id, parent);
        // itemView is the row view created by the base holder from the given layout id.
        attachmentText = itemView.findViewById(R.id.attachmentText);
    }

    @Override
    public void bind(
            Context context,
            MessageListItem messageListItem,
            Attachment attachment,
            MessageListViewStyle style,
            MessageListView.AttachmentClickListener attachmentClickListener,
            MessageListView.MessageLongClickListener messageLongClickListener
    ) {
        // The base holder does its own binding first; the text below then overwrites only
        // attachmentText.
        super.bind(context, messageListItem, attachment, style, attachmentClickListener, messageLongClickListener);
        String text = attachment.getText();
        ObjectMapperStyled objectMapperStyled = new ObjectMapperStyled();
        try {
            String defLang = "en";
            String systemLanguage = Locale.getDefault().getLanguage();
            // Example: a French device ("fr") keeps defLang "en", while a German device ("de")
            // reads the "de" entry.
            if (StringUtils.isEqual(systemLanguage, "en") || StringUtils.isEqual(systemLanguage, "de") || StringUtils.isEqual(systemLanguage, "es")) {
                defLang = systemLanguage;
            }
            // The attachment text is a JSON object keyed by language code
            JsonNode jsonNode = objectMapperStyled.readTree(text);
            // If the JSON parses but has no entry for defLang, the view is cleared to an empty
            // string rather than showing the raw text.
            String textToSet = "";
            if (jsonNode.get(defLang) != null) {
                textToSet = jsonNode.get(defLang).getTextValue();
            }
            attachmentText.setText(textToSet);
        } catch (IOException e) {
            e.printStackTrace();
            // Text that is not JSON, e.g. plain text, is shown as it is.
            attachmentText.setText(text);
        }
    }

}
