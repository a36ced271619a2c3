/*
 * Receives the URL of an image that was tapped in the message list.
 */
package app.chat.messageui;

public interface ImageClickListener {
    void onImageClick(String url);
}
