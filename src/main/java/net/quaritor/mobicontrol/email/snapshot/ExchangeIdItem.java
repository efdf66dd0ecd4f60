/*
 * Adds the system Exchange id to a device snapshot under the name ExchangeIds. It uses the
 * injected ExchangeIdHelper, first to store the id and then to read it back.
 */
package net.quaritor.mobicontrol.email.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.exchange.processor.ExchangeIdHelper;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ExchangeIdItem extends SnapshotItem {
	private static final String NAME = "ExchangeIds";
	private final ExchangeIdHelper exchangeIdHelper;

	@Inject
	ExchangeIdItem(final ExchangeIdHelper exchangeIdHelper) {
		this.exchangeIdHelper = exchangeIdHelper;
	}

	@Override
	public void add(final KeyValueString snapshot) {
		// The store happens before the read, so the read below follows it.
		exchangeIdHelper.storeSystemExchangeId(false);

		final Optional<String> value = exchangeIdHelper.readSystemExchangeId();
		// When no id is present, the snapshot gets no ExchangeIds entry at all.
		if (value.isPresent()) {
			snapshot.addString(NAME, value.get());
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}

}
