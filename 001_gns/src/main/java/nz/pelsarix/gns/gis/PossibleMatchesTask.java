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
		
		
		PossibleMatchesTask(BasicReader reader, Rectangle2D d, SynchronizedLinkedList list) {
			this.owner = reader;
			this.rect = d;
			this.possibleMatches = list;
		}
		
		/**
		 * Fills the shared list from the spatial index, for running on another thread. An
		 * IOException ends the search quietly and leaves a partial list.
		 */
		@Override
		public void run() {
			try {
				owner.reader.getIndex().getPossibleMatches(rect,possibleMatches);
			} catch (IOException e) {
				//Read errors are ignored; the matches found so far are kept.
			}
		}
		
	}
