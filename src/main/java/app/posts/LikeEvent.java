package app.posts;

import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * A post's new like state. Every bound row listens on BUS, so rows showing the same post follow a
 * tap or a server read made for another row.
 */
public final class LikeEvent {
    public static final PublishSubject<Object> BUS = PublishSubject.create();

    public final String postId;
    public final boolean liked;
    public final int count;

    public LikeEvent(String postId, boolean liked, int count) {
        this.postId = postId;
        this.liked = liked;
        this.count = count;
    }
}
