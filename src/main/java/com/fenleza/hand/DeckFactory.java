/*
 * Builds the 54-card deck as an array indexed by card number: four runs of 13 cards with styles 4,
 * 3, 2 and 1, then two cards with style 5. Each card's number is its array index, and its image
 * comes from CardImages.resIds at that index, so that table needs at least 54 entries.
 */
package com.fenleza.hand;

import android.content.Context;

import com.fenleza.card.Card;
import com.fenleza.card.CardImages;

public class DeckFactory {

    public static Card[] createDeck(Context context) {
        Card[] cards = new Card[54];

        try {
            for (int i = 0; i < 13; i++) {
                Card card = new Card(context);
                card.setStyle(4);
                card.setNumber(i);
                // In every 13-card run the first card gets value 14, the second 15, and the rest
                // their position in the run plus one, giving 3 through 13. For example, i = 0
                // gives 14, i = 1 gives 15, i = 2 gives 3 and i = 12 gives 13.
                if (i == 0) {
                    card.setValue(i + 14);
                } else if (i == 1) {
                    card.setValue(i + 14);
                } else {
                    card.setValue(i + 1);
                }
                card.setBitmapResID(CardImages.resIds[i]);

                cards[i] = card;
            }


            for (int i = 13; i < 26; i++) {
                Card card = new Card(context);
                card.setStyle(3);
                card.setNumber(i);

                if (i == 13) {  // A 为14
                    card.setValue(i - 13 + 14);
                } else if (i == 14) { //  2 为15
                    card.setValue(15);
                } else {
                    card.setValue(i - 13 + 1);
                }
                card.setBitmapResID(CardImages.resIds[i]);

                cards[i] = card;
            }

            for (int i = 26; i < 39; i++) {
                Card card = new Card(context);
                card.setStyle(2);
                card.setNumber(i);


                if (i == 26) {  // A 为14
                    card.setValue(i - 26 + 14);
                } else if (i == 27) { //  2 为15
                    card.setValue(15);
                } else {
                    card.setValue(i - 26 + 1);
                }
                card.setBitmapResID(CardImages.resIds[i]);

                cards[i] = card;
            }

            for (int i = 39; i < 52; i++) {
                Card card = new Card(context);
                card.setStyle(1);
                card.setNumber(i);

                if (i == 39) {  // A 为14
                    card.setValue(i - 39 + 14);
                } else if (i == 40) { //  2 为15
                    card.setValue(15);
                } else {
                    card.setValue(i - 39 + 1);
                }
                card.setBitmapResID(CardImages.resIds[i]);

                cards[i] = card;
            }

            for (int i = 52; i < 54; i++) {
                Card card = new Card(context);
                card.setStyle(5);
                card.setNumber(i);

                // The two style-5 cards get values 16 and 17, above every value set in the four
                // runs.
                card.setValue(i - 52 + 16);
                card.setBitmapResID(CardImages.resIds[i]);

                cards[i] = card;
            }
        } catch (Exception ex) {
            // An exception while building is only printed. The array is still returned, with null
            // in every slot from the failing card onward.
            ex.printStackTrace();
        }

        return cards;
    }

}
