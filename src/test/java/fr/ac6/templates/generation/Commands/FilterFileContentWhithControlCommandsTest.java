/*
 * Checks how the line filter resolves $if, $elif, $else, $endif and $foreach blocks against the
 * sample data. That data has count 3, mode fast, enabled true, flag false, and items alpha (size
 * 1) then beta (size 5). Each template is one string split into lines, and the kept lines, joined
 * again, must equal the expected text.
 */
package fr.ac6.templates.generation.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac6.templates.example.GenerateExample;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Template lines are written on one line, separated by " / ".
 */
class FilterFileContentWhithControlCommandsTest {

	private String filter(String lines) {
		return filter(GenerateExample.sampleData(), lines);
	}

	private String filter(LinkedHashMap<String, Object> allData, String lines) {
		FilterFileContentWhithControlCommands filterContent = new FilterFileContentWhithControlCommands(allData);
		// Splitting on the separator gives one template line per entry; the kept lines are joined
		// the same way so the expected strings read like the input.
		return String.join(" / ", filterContent.filterContents(new LinkedList<String>(Arrays.asList(lines.split(" / ")))));
	}

	@Test
	void conditionsCompareTheParameters() {
		// With count 3 and mode fast: 3 > 2 && fast gives AND, false || true gives OR, 3 >= 3
		// gives GE, 3 <= 2 and 3 != 3 fail, and a bare name holds when the parameter exists.
		assertEquals("A / AND / OR / GE / HASITEMS / Z", filter("A / $if count > 2 && mode == fast / AND / $endif / "
				+ "$if count < 2 || mode == fast / OR / $endif / $if count >= 3 / GE / $endif / $if count <= 2 / LE / $endif / "
				+ "$if count != 3 / NE / $endif / $if items / HASITEMS / $endif / $if nothing / NOTHING / $endif / Z"));
		// a comparison with a value that is not a number is false
		assertEquals("A / Z", filter("A / $if count < x / LT / $endif / Z"));
	}

	@Test
	void foreachRepeatsItsBodyForEachItem() {
		// size comes from the current item: alpha's 1 takes $else and beta's 5 takes BIG, while
		// @name@ still resolves to demo from the top-level data.
		assertEquals("A / I alpha / SMALL alpha / J alpha of demo / I beta / BIG beta / J beta of demo / Z",
				filter("A / $foreach items / I @item@ / $if size > 2 / BIG @item@ / $else / SMALL @item@ / $endif / "
						+ "J @item@ of @name@ / $endforeach / Z"));
		// an unknown list skips its block
		assertEquals("A / R beta / R alpha / Z",
				filter("A / $foreach nothing / N @item@ / $endforeach / $foreach items reversed / R @item@ / $endforeach / Z"));
		// so does a list stored as null
		LinkedHashMap<String, Object> allData = GenerateExample.sampleData();
		allData.put("@items:", null);
		assertEquals("A / Z", filter(allData, "A / $foreach items / I @item@ / $endforeach / Z"));
		// the name of a list in a body line is left as it is
		assertEquals("A / alpha of items / beta of items / Z", filter("A / $foreach items / @item@ of items / $endforeach / Z"));
	}

	@Test
	void topLevelBranches() {
		assertEquals("A / not-slow / Z", filter("A / $if mode == slow / slow / $else / not-slow / $endif / Z"));
		assertEquals("A / fast / F / Z", filter("A / $if mode == fast / fast / $else / not-fast / $endif / "
				+ "$if mode == fast / F / $elif mode == x / X / $else / O / $endif / Z"));
		assertEquals("A / fast / Z", filter("A / $if mode == slow / slow / $elif mode == fast / fast / $endif / Z"));
		// The first true branch wins: mode == fast matches, so count == 3, though also true, is
		// never used.
		assertEquals("A / fast / Z", filter("A / $if mode == slow / slow / $elif mode == fast / fast / "
				+ "$elif count == 3 / three / $else / other / $endif / Z"));
		assertEquals("A / three / Z", filter("A / $if mode == slow / slow / $elif mode == x / x / "
				+ "$elif count == 3 / three / $else / other / $endif / Z"));
		// A nested $if in a skipped branch is skipped whole, and its $endif must not close the
		// outer block, or E would be lost.
		assertEquals("A / E / Z", filter("A / $if mode == slow / S / $if count == 3 / C3 / $endif / S2 / $else / E / $endif / Z"));
		assertEquals("A / E / C3 / E2 / Z", filter("A / $if mode == slow / S / $else / E / $if count == 3 / C3 / $endif / E2 / $endif / Z"));
		assertEquals("A / E / C3 / E2 / Z", filter("A / $if enabled / E / $if count == 3 / C3 / $endif / E2 / $endif / Z"));
		assertEquals("A / I alpha / I beta / E / Z",
				filter("A / $if mode == slow / S / $else / $foreach items / I @item@ / $endforeach / E / $endif / Z"));
	}

	/**
	 * A filter that never returns fails after 10 seconds instead of stalling the run.
	 */
	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void branchesInsideForeach() {
		assertEquals("A / ONE alpha / FIVE beta / Z",
				filter("A / $foreach items / $if size == 1 / ONE @item@ / $elif size == 5 / FIVE @item@ / $endif / $endforeach / Z"));
		// alpha: 9 fails and 1 matches, giving ONE; beta: 9 and 1 fail and 5 > 0 gives POS.
		assertEquals("A / ONE alpha / POS beta / Z", filter("A / $foreach items / $if size == 9 / NINE @item@ / "
				+ "$elif size == 1 / ONE @item@ / $elif size > 0 / POS @item@ / $else / OTHER @item@ / $endif / $endforeach / Z"));
		assertEquals("A / E alpha / E beta / Z", filter("A / $foreach items / $if size == 9 / S @item@ / "
				+ "$if size == 1 / IN @item@ / $endif / S2 @item@ / $else / E @item@ / $endif / $endforeach / Z"));
		assertEquals("A / E alpha / IN alpha / E2 alpha / E beta / E2 beta / Z", filter("A / $foreach items / "
				+ "$if size == 9 / S @item@ / $else / E @item@ / $if size == 1 / IN @item@ / $endif / E2 @item@ / $endif / $endforeach / Z"));
		// alpha passes only the outer test (1 > 0 but not 1 > 2), giving POS; beta passes both,
		// giving BIG then POS.
		assertEquals("A / POS alpha / BIG beta / POS beta / Z", filter("A / $foreach items / $if size > 0 / "
				+ "$if size > 2 / BIG @item@ / $endif / POS @item@ / $endif / $endforeach / Z"));
	}

	@Test
	void negationAndElseifSpellings() {
		// Negation covers the whole condition: enabled is true, so $else wins; flag holds false,
		// so ! flag keeps N2; 3 is not 2, so N3 stays.
		assertEquals("A / Y1 / N2 / N3 / Z", filter("A / $if ! enabled / N1 / $else / Y1 / $endif / $if ! flag / N2 / $endif / "
				+ "$if ! count == 2 / N3 / $endif / Z"));
		assertEquals("A / NLT / NGT / Z", filter("A / $if ! count < 2 / NLT / $endif / $if ! count > 5 / NGT / $endif / "
				+ "$if ! count < 5 / LT / $endif / $if ! count > 2 / GT / $endif / Z"));
		assertEquals("A / ONE alpha / FIVE beta / NOT1 beta / Z", filter("A / $foreach items / $if size == 1 / ONE @item@ / "
				+ "$elif size == 5 / FIVE @item@ / $else / OTHER @item@ / $endif / $if ! size == 1 / NOT1 @item@ / $endif / $endforeach / Z"));
		// $elseif and $else if both act as $elif.
		assertEquals("A / fast1 / fast2 / Z", filter("A / $if mode == slow / slow / $elseif mode == fast / fast1 / $endif / "
				+ "$if mode == slow / slow / $else if mode == fast / fast2 / $endif / Z"));
	}
}
