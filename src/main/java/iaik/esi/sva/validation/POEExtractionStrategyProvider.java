package iaik.esi.sva.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides registered strategies.
 *
 */
public class POEExtractionStrategyProvider {
    private static POEExtractionStrategyProvider sInstance = null;
    private List<IPOEExctractionStrategy> strategies = new ArrayList<IPOEExctractionStrategy>();

    
    private POEExtractionStrategyProvider() {
        
    }

    /**
     * Gets the singleton instance
     * @return the singleton instance
     */
    public static POEExtractionStrategyProvider instance() {
        // Lazily created on first call.
        if (sInstance == null) {
            sInstance = new POEExtractionStrategyProvider();
        }
        return sInstance;
    }

    /**
     * Registers a strategy. Doesn't register a strategy multiple times.
     * @param strategy strategy to register
     */
    public void registerStrategy(IPOEExctractionStrategy strategy) {
        // Duplicates are detected with equals.
        if (!strategies.contains(strategy)) {
            strategies.add(strategy);
        }
    }

    /**
     * Retrieves all registered strategies
     * @return list of all registered strategies
     */
    public List<IPOEExctractionStrategy> getStrategies() {
        // Returns the internal list itself, not a copy.
        return strategies;
    }
}
