/*
 * Builds the daily offer and tournament managers from the game context and keeps them in one
 * place. The context's storage must already be set, because both constructors read it.
 */
package app.engine;

import ads.GameContext;

/**
 * The game's services (GameContext.services): the daily offer and the tournament.
 */
public class Services {
    public OfferManager offers;
    public TournamentManager tournament;

    public Services(GameContext c) {
        offers = new OfferManager(c.storage);
        tournament = new TournamentManager(c);
    }
}
