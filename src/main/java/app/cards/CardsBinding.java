/*
 * Looks up the views that the cards screen touches, once per inflated cards_fragment layout.
 * CardsFragment reads them as fields and drops the whole binding in onDestroyView.
 */
package app.cards;

import android.view.View;
import android.widget.ImageView;

import com.chat.saudidating.R;
import com.chat.saudidating.java.Ripple;
import com.chat.saudidating.java.cards.Cards;

/** The views of R.layout.cards_fragment that the cards code uses. */
public final class CardsBinding {

    public final View root;
    public final Cards cardsList;
    public final View passButton, likeButton, superLikeButton, rewindButton, matchesButton;
    public final Ripple rippleView;
    public final ImageView cardImage;

    /**
     * An id missing from the layout leaves its field null, because findViewById returns null
     * rather than throwing.
     */
    public CardsBinding(View root) {
        this.root = root;
        cardsList = root.findViewById(R.id.cards_list);
        passButton = root.findViewById(R.id.cards_pass);
        likeButton = root.findViewById(R.id.cards_like);
        superLikeButton = root.findViewById(R.id.cards_super_like);
        rewindButton = root.findViewById(R.id.cards_rewind);
        matchesButton = root.findViewById(R.id.cards_matches);
        rippleView = root.findViewById(R.id.cards_ripple);
        cardImage = root.findViewById(R.id.cards_my_photo);
    }
}
