package helpers;

import executor.PromoManagerHolder;

/** Whether upgrade offers are live for this user: the promo manager has not hidden them. */
public final class MonetizationManagerHolder {
    public static final MonetizationManagerHolder INSTANCE = new MonetizationManagerHolder();

    public boolean isActive() {
        return !PromoManagerHolder.manager.isHidden();
    }
}
