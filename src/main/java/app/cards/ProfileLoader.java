/*
 * Applies loaded Firestore data to CardsFragment. Mode 0 takes the user's profile snapshot, works
 * out the location and gender filters, builds the card query ordered by user_online and loads the
 * profile image. It then starts cache reads of the CACHE[1] and CACHE[2] collections, which
 * QuerySuccessListener or QueryFailureListener handle from there. Any other mode passes a query
 * snapshot to onQueryResult.
 */
package app.cards;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import app.util.BatchConsumer;

public final class ProfileLoader implements BatchConsumer {

    public final int mode;
    public final CardsFragment host;

    public ProfileLoader(CardsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void accept(Object doc) {
        switch (mode) {
            case 0: {
                CardsFragment f = host;
                DocumentSnapshot snap = (DocumentSnapshot) doc;
                final String[] CACHE = CardsFragment.STRINGS;
                if (!f.isCurrent()) return;

                f.showLocation = snap.getString("show_location");
                // A missing show_location or the value Anywhere turns the location filter off.
                f.filterByLocation = f.showLocation != null && !f.showLocation.equals("Anywhere");

                if (f.filterByLocation) {
                    String city = snap.getString("user_city");
                    String state = snap.getString("user_state");
                    // The query field is the first place the preference matches. A show_location
                    // equal to the user's state gives user_state, and a value matching neither
                    // city nor state falls back to user_country.
                    f.locationField = f.showLocation.equals(city) ? "user_city"
                            : f.showLocation.equals(state) ? "user_state" : "user_country";
                }

                String showGender = snap.getString("show_gender");
                // Man maps to Male and Woman to Female, and any other value means no gender
                // filter.
                if (showGender != null) {
                    if ("Man".equals(showGender)) {
                        f.genderFilter = "Male";
                        f.filterByGender = true;
                    } else if ("Woman".equals(showGender)) {
                        f.genderFilter = "Female";
                        f.filterByGender = true;
                    } else {
                        f.genderFilter = "any";
                        f.filterByGender = false;
                    }
                } else {
                    // With no preference, the filter is the opposite of the user's own gender,
                    // which is Male for any value other than Male, and the preference is written
                    // back further down. With neither field set, the earlier filter values stay as
                    // they were.
                    String userGender = snap.getString("user_gender");
                    if (userGender != null) {
                        f.genderFilter = "Male".equals(userGender) ? "Female" : "Male";
                        f.filterByGender = true;
                        f.needsGenderUpdate = true;
                    }
                }

                f.userName = snap.getString("user_name");
                f.userThumb = snap.getString("user_thumb");

                Query query = f.db.collection(CACHE[0]).orderBy("user_online", Query.Direction.DESCENDING);
                // Equality filters are added only for the active filters, on top of the
                // user_online ordering.
                if (f.filterByLocation && f.filterByGender) {
                    query = query.whereEqualTo("user_gender", f.genderFilter);
                    query = query.whereEqualTo(f.locationField, f.showLocation);
                } else if (f.filterByLocation) {
                    query = query.whereEqualTo(f.locationField, f.showLocation);
                } else if (f.filterByGender) {
                    query = query.whereEqualTo("user_gender", f.genderFilter);
                }

                f.userQuery = query;

                String imageUrl = snap.getString("user_image");
                if (imageUrl != null && f.binding != null) {
                    try {
                        f.imageLoader.load(imageUrl).into(f.binding.cardImage);
                    } catch (Exception e) {
                        // A failed image load shows an error, but the rest of the load still runs.
                        f.showError("Operation failed");
                    }
                }
                if (f.needsGenderUpdate) {
                    String gender = snap.getString("user_gender");
                    if (gender != null) {
                        // The stored preference matches the derived filter: a Male user gets Woman
                        // and anyone else gets Man. The flag is cleared even when user_gender is
                        // absent, so this runs once.
                        snap.getReference().update("show_gender", "Male".equals(gender) ? "Woman" : "Man");
                    }
                    f.needsGenderUpdate = false;
                }

                // isCurrent is checked again after all the work above, before the two cache reads
                // start. whenAllSuccess fires its success listener only if both reads succeed.
                if (f.isCurrent()) {
                    Query liked = f.userCollection(f.uid, CACHE[1]);
                    Source cache = Source.CACHE;
                    Tasks.whenAllSuccess(liked.get(cache),
                                    f.userCollection(f.uid, CACHE[2]).get(cache))
                            .addOnSuccessListener(new QuerySuccessListener(f, 0))
                            .addOnFailureListener(new QueryFailureListener(f, 0));
                }
                break;
            }
            default: {
                QuerySnapshot snap = (QuerySnapshot) doc;
                final String[] CACHE = CardsFragment.STRINGS;
                host.onQueryResult(snap);
            }
        }
    }
}
