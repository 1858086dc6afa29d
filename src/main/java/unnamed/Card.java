package unnamed;

/**
 * One row of the item table (/data/items.txt): category (0..4, picks the icon), kind (0 = consumable,
 * 2 weapon, 3 armour, 4 accessory), action id of the icon, buying and selling price, bonuses (hp and mp
 * to the maxima, attack, defense, crit and dodge in thousandths) and restores (hpRestore HP,
 * mpRestore MP). -1 means the value is absent.
 */
public class Card {
	protected short category;
	protected short kind;
	protected short actionId;
	protected short buyPrice;
	protected short sellPrice;
	protected short hp;
	protected short mp;
	protected short attack;
	protected short defense;
	protected short critRate;
	protected short dodgeRate;
	protected short hpRestore;
	protected short mpRestore;

	/** values in the order of the fields above. */
	public Card(short[] values) {
		category = values[0];
		kind = values[1];
		actionId = values[2];
		buyPrice = values[3];
		sellPrice = values[4];
		hp = values[5];
		mp = values[6];
		attack = values[7];
		defense = values[8];
		critRate = values[9];
		dodgeRate = values[10];
		hpRestore = values[11];
		mpRestore = values[12];
	}

	/**
	 * This copies every field through the array constructor, so the field order is kept in one
	 * place.
	 */
	public Card(Card card) {
		this(new short[] { card.category, card.kind, card.actionId, card.buyPrice, card.sellPrice, card.hp,
				card.mp, card.attack, card.defense, card.critRate, card.dodgeRate, card.hpRestore,
				card.mpRestore });
	}

	public short getCategory() {
		return category;
	}

	public short getKind() {
		return kind;
	}

	public short getActionId() {
		return actionId;
	}

	public short getBuyPrice() {
		return buyPrice;
	}

	public short getSellPrice() {
		return sellPrice;
	}

	public short getHp() {
		return hp;
	}

	public short getMp() {
		return mp;
	}

	public short getAttack() {
		return attack;
	}

	public short getDefense() {
		return defense;
	}

	public short getCritRate() {
		return critRate;
	}

	public short getDodgeRate() {
		return dodgeRate;
	}

	public short getHpRestore() {
		return hpRestore;
	}

	public short getMpRestore() {
		return mpRestore;
	}
}
