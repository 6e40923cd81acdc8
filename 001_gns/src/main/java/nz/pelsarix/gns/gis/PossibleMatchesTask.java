package nz.pelsarix.gns.gis;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
	 * A task that gets the possible matches for a rectangle.
	*/
	class PossibleMatchesTask implements Runnable {
		
		final Rectangle2D rect;
		final SynchronizedLinkedList possibleMatches;
		final BasicReader owner;
		/** The read error that ended the search, if one did, for the caller to check. */
		IOException error;
		
		
		PossibleMatchesTask(BasicReader reader, Rectangle2D rect, SynchronizedLinkedList list) {
			this.owner = reader;
			this.rect = rect;
			this.possibleMatches = list;
		}
		
		/**
		 * Fills the shared list from the spatial index, for running on another thread. An
		 * IOException ends the search, leaves a partial list and is kept in error.
		 */
		@Override
		public void run() {
			try {
				owner.reader.getIndex().getPossibleMatches(rect,possibleMatches);
			} catch (IOException e) {
				//The matches found so far are kept, and the error tells they are not all.
				error = e;
			}
		}
		
	}
