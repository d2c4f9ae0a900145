// Stand-in for Google Play Billing (not available here), under the name the project calls: the consume parameters (a purchase token).
package C0;

public class h_2 {
    public final String token;

    private h_2(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        public h_2 a() {
            return new h_2(token);
        }
    }
}
