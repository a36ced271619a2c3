package executor;

/**
 * The one PromoManager shared by the screens that show promos.
 */
public final class PromoManagerHolder {
    public static final PromoManager manager = new PromoManager();
}
