/*
 * Checks how @...@ parameters in a line become the sample values: lower case keeps the value, all
 * upper case upper-cases it, and a leading capital capitalises only the first letter. Marks after
 * the name add padding, a prefix or a suffix.
 */
package fr.ac6.templates.generation.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac6.templates.example.GenerateExample;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

class ReplaceParametersValuesOfEachLineTest {

	private final LinkedHashMap<String, Object> allData = GenerateExample.sampleData();
	private final ReplaceParametersValuesOfEachLine replaceCommand = new ReplaceParametersValuesOfEachLine(allData);

	private String replace(String line) {
		return replaceCommand.replaceParametersValuesOfEachLine(allData, line);
	}

	@Test
	void parametersGetTheirValueInCaseAndWidthForms() {
		assertEquals("demo 3", replace("@name@ @count@"));
		assertEquals("U DEMO_H", replace("U @NAME@_H"));
		// :8 pads demo on the right to 8 wide, :-8 on the left, and :10-2 to 10 wide with 2 spaces
		// before.
		assertEquals("[demo    ] [    demo] [  demo    ]", replace("[@name:8@] [@name:-8@] [@name:10-2@]"));
		// +_x appends and -x_ prepends before padding, so demo_x, 6 wide, gets 2 spaces.
		assertEquals("[demo_x  ] [x_demo  ]", replace("[@name+_x:8@] [@name-x_:8@]"));
		assertEquals("[demo_x] [x_demo]", replace("[@name+_x@] [@name-x_@]"));
		assertEquals("[DEMO_x  ]", replace("[@NAME+_x:8@]"));
		assertEquals("[demo    ] [demo]", replace("[@name:8+@] [@name:@]"));
		// a width that is not a number leaves the value unpadded
		assertEquals("[demo]", replace("[@name:abc@]"));
	}

	@Test
	void capitalisedFormAndBraceSpan() {
		assertEquals("cap Demo", replace("cap @Name@"));
		assertEquals("x[demo    ]", replace("x[@{name:8}@]"));
		assertEquals("demo    |", replace("@{name:8}@|"));
		// an empty value has no first letter to capitalise
		allData.put("@name:", "");
		assertEquals("cap []", replace("cap [@Name@]"));
	}
}
