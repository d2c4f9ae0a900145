// Stand-in for Google Play Billing (not available here), under the name the project calls: the parameters of an owned-purchases query (a product type).
package C0;

public class n_2 {
    public final String type;

    private n_2(String type) {
        this.type = type;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder b(String productType) {
            type = productType;
            return this;
        }

        public n_2 a() {
            return new n_2(type);
        }
    }
}
