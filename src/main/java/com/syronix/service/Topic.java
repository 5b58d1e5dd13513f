/*
 * Builds a value from one service element through fromDOM, which copies the trimmed text of seven
 * named children. A topic element fills the topic fields and a message element the message fields;
 * the other fields stay empty. topicMessage and valideTopicName are never read from the element,
 * so callers must set them.
 */
package com.syronix.service;

import org.dom4j.Element;

/**
 * A push topic (a &lt;Topic&gt; element) or one of its messages (a &lt;TopicMessage&gt;
 * element) from the topic service. Values the element lacks read as "".
 */
public class Topic {
    private String topicId = "", description = "", fullTopicUrl = "", topicStatusId = "";
    private String messageid = "", message = "", insertdateutc = "";
    private String topicMessage = "";
    private boolean valideTopicName;

    public static Topic fromDOM(Element element) {
        Topic topic = new Topic();
        topic.topicId = text(element, "TopicId");
        topic.description = text(element, "Description");
        topic.fullTopicUrl = text(element, "FullTopicUrl");
        topic.topicStatusId = text(element, "TopicStatusId");
        topic.messageid = text(element, "MessageId");
        topic.message = text(element, "Message");
        topic.insertdateutc = text(element, "InsertDateUtc");
        return topic;
    }

    /**
     * elementText gives null when the child is missing, which becomes ""; surrounding whitespace
     * is trimmed, so a Message child holding " Hi " yields "Hi".
     */
    private static String text(Element element, String name) {
        String value = element.elementText(name);
        return value == null ? "" : value.trim();
    }

    public String getTopicId() {
        return topicId;
    }

    public String getDescription() {
        return description;
    }

    public String getFullTopicUrl() {
        return fullTopicUrl;
    }

    public void setFullTopicUrl(String fullTopicUrl) {
        this.fullTopicUrl = fullTopicUrl;
    }

    public String getTopicStatusId() {
        return topicStatusId;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getMessage() {
        return message;
    }

    public String getInsertdateutc() {
        return insertdateutc;
    }

    public String getTopicMessage() {
        return topicMessage;
    }

    public void setTopicMessage(String topicMessage) {
        this.topicMessage = topicMessage;
    }

    public boolean isValideTopicName() {
        return valideTopicName;
    }

    public void setValideTopicName(boolean valideTopicName) {
        this.valideTopicName = valideTopicName;
    }
}
