/*
 * Immutable holder that answers the three CardStatus getters from values fixed at construction:
 * parent for card presence, state for card data and cache for card events.
 */
package asn1;

import app.status.UpdateState;
import cardreader.BatteryState;
import cardreader.CardPresence;
import cardreader.CardStatus;

public final class ParsedElement implements CardStatus {

  public final CardPresence parent;
  public final BatteryState state;
  public final UpdateState cache;

  public ParsedElement(CardPresence parent, BatteryState state, UpdateState cache) {
    this.parent = parent;
    this.state = state;
    this.cache = cache;
  }

  @Override
  public CardPresence getCardPresence() {
    return parent;
  }

  @Override
  public BatteryState getCardData() {
    return state;
  }

  @Override
  public UpdateState getCardEvents() {
    return cache;
  }
}
