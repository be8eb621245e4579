/*
 * Serializable wrapper carrying the card list into the game fragment's "list" argument.
 */
package app.findpairs;

import java.io.Serializable;
import java.util.ArrayList;

public class CardList implements Serializable {
    public ArrayList cards;

    public CardList(ArrayList cards) {
        this.cards = cards;
    }

    public ArrayList getCards() {
        return cards;
    }
}
