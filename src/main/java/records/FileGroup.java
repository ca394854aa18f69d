package records;

import app.card.core.FileDomain;

/** The end points of a card file, as the records-family files name them: the card core's domains. */
public enum FileGroup {
    TAX(FileDomain.TAX),
    PC(FileDomain.PC);

    private final FileDomain domain;

    FileGroup(FileDomain domain) {
        this.domain = domain;
    }

    public FileDomain domain() {
        return domain;
    }
}
