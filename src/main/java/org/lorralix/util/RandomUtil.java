/*
 * Draws integers from an inclusive range using one shared Random.
 */
package org.lorralix.util;

import java.util.Random;

/**
 * @Description: 随机数
 */
public class RandomUtil {

	private static final Random random = new Random();

	/** [min, max] 之间的随机整数 */
	public static int nextInt(int min, int max) {
		// The +1 makes max reachable: nextInt(3, 5) calls random.nextInt(3), giving 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}
}
