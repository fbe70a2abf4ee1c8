// Stand-in for the EaseMob chat SDK 2.x message (com.easemob.chat.EMMessage): a Parcelable with a body and string attributes.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage implements Parcelable {
    public enum Type { TXT, CMD }

    private final Type type;
    private MessageBody body;
    private String to;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String username) {
        to = username;
    }

    public String getTo() {
        return to;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) throw new EaseMobException("attribute " + key + " not found");
        return value;
    }

    @Override
    public String toString() {
        return "EMMessage{" + type + ", to=" + to + ", " + attributes + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels only type, recipient, body text and attributes, while the SDK's message also carries
     * a message id and sender, which this stub lacks.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(to);
        dest.writeString(body instanceof CmdMessageBody ? ((CmdMessageBody) body).action
                : body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : null);
        dest.writeMap(attributes);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage m = new EMMessage(Type.valueOf(in.readString()));
            m.to = in.readString();
            String text = in.readString();
            if (text != null) m.body = m.type == Type.CMD ? new CmdMessageBody(text) : new TextMessageBody(text);
            in.readMap(m.attributes, EMMessage.class.getClassLoader());
            return m;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
