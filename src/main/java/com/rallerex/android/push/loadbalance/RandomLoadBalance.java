/*
 * Weighted random choice: with weights 1 and 3 the seed is 0 to 3. Seed 0 picks the first node and
 * 1 to 3 the second, odds of 1 in 4 and 3 in 4.
 */
package com.rallerex.android.push.loadbalance;

import com.rallerex.android.push.Endpoint;

import java.util.Random;

/**
 * 随机负载均衡：当前支持权重配置
 */
public class RandomLoadBalance extends AbstractLoadBalance
{

	private static final Random random = new Random();

	protected Endpoint doSelect(Endpoint[] endpoints)
	{
		// Sum
		int totalWeight = 0; 
		for (Endpoint node : endpoints)
		{
			totalWeight += node.getWeight();
		}
		
		if (totalWeight > 0)
        {
            int weightSeed = random.nextInt(totalWeight);
            for (Endpoint node : endpoints)
            {
                weightSeed -= node.getWeight();
                if (weightSeed < 0)
                    return node;
            }
        }

        // Reached when the total weight is not positive; each node is then equally likely.
        return endpoints[random.nextInt(endpoints.length)];
    }
}
