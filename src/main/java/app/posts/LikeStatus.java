package app.posts;

/**
 * One post's like state for the current user. likeCount is the count last read from the server;
 * count is the one shown, which also follows taps and other rows of the same post.
 */
public final class LikeStatus {
    public final int likeCount;
    public final boolean liked;
    public final int count;

    public LikeStatus(int likeCount, boolean liked, int count) {
        this.likeCount = likeCount;
        this.liked = liked;
        this.count = count;
    }
}
