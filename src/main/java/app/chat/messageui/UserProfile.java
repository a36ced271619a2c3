package app.chat.messageui;

/** The parts of users/{uid} the chat header and the chat summaries use. */
public final class UserProfile {
    public final String name, image, info;

    public UserProfile(String name, String image, String info) {
        this.name = name;
        this.image = image;
        this.info = info;
    }
}
