{
  "COMPONENTS": [
    {
      "KEY": "ADD",
      "CLASS": "COMPONENTS_MATH",
      "NAME": [{"sv": "Addition"}, {"en": "Addition"}],
      "HINT": [{"sv": "Summan av ing\u00e5ngarna"}, {"en": "The sum of the inputs"}],
      "SYMBOL": "SQUARE",
      "SYMBOL_COLOR": "YELLOW_1",
      "SYMBOL_TEXT": "+",
      "SYMBOL_TEXT_SIZE": 16,
      "INPUTS": [{"name": "IN1", "type": "ANALOG"}, {"name": "IN2", "type": "ANALOG"}],
      "OUTPUTS": [{"name": "OUT1", "type": "ANALOG"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "(IN1+IN2)"}],
      "MULTIEXPRESSION": "(OUT1+INx)"
    },
    {
      "KEY": "FORMULA",
      "CLASS": "COMPONENTS_MATH",
      "NAME": [{"sv": "Formel"}, {"en": "Formula"}],
      "HINT": [{"sv": "Egen formel i x"}, {"en": "Own formula in x"}],
      "SYMBOL": "SQUARE",
      "SYMBOL_COLOR": "YELLOW_1",
      "SYMBOL_TEXT": "f(x)",
      "INPUTS": [{"name": "IN1", "type": "ANALOG"}],
      "OUTPUTS": [{"name": "OUT1", "type": "ANALOG"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "IN1"}]
    },
    {
      "KEY": "CURVE",
      "CLASS": "COMPONENTS_MATH",
      "NAME": [{"sv": "Kurva"}, {"en": "Curve"}],
      "HINT": [{"sv": "Utg\u00e5ngen l\u00e4ses ur en kurva"}, {"en": "The output is read from a curve"}],
      "SYMBOL": "SQUARE",
      "SYMBOL_COLOR": "GREEN_1",
      "SYMBOL_TEXT": "",
      "INPUTS": [{"name": "IN1", "type": "ANALOG"}],
      "OUTPUTS": [{"name": "OUT1", "type": "ANALOG"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "CURVE(IN1)"}]
    },
    {
      "KEY": "MAFILTER",
      "CLASS": "COMPONENTS_MATH",
      "NAME": [{"sv": "Medelv\u00e4rdesfilter"}, {"en": "Moving average"}],
      "HINT": [{"sv": "Medelv\u00e4rdet av de senaste v\u00e4rdena"}, {"en": "The mean of the latest values"}],
      "SYMBOL": "SQUARE",
      "SYMBOL_COLOR": "GREEN_1",
      "SYMBOL_TEXT": "MA",
      "PARAMETER": "{\"PARAMETER\": \"N_VALUES\", \"DEFAULT\": 10}",
      "BUFFER": "Buff[N_VALUES] OF MEAN;",
      "PRESTATEMENT": "Buff <- IN1;\n",
      "INPUTS": [{"name": "IN1", "type": "ANALOG"}],
      "OUTPUTS": [{"name": "OUT1", "type": "ANALOG"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "MEAN(Buff)"}]
    },
    {
      "KEY": "NOT",
      "CLASS": "COMPONENTS_LOGIC",
      "NAME": [{"sv": "Inte"}, {"en": "Not"}],
      "HINT": [{"sv": "Sann n\u00e4r ing\u00e5ngen \u00e4r falsk"}, {"en": "True when the input is false"}],
      "SYMBOL": "TRIANGLE",
      "SYMBOL_COLOR": "GRAY_1",
      "SYMBOL_TEXT": "!",
      "INPUTS": [{"name": "IN1", "type": "DIGITAL"}],
      "OUTPUTS": [{"name": "OUT1", "type": "DIGITAL"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "(NOT IN1)"}]
    },
    {
      "KEY": "AND",
      "CLASS": "COMPONENTS_LOGIC",
      "NAME": [{"sv": "Och"}, {"en": "And"}],
      "HINT": [{"sv": "Sann n\u00e4r alla ing\u00e5ngar \u00e4r sanna"}, {"en": "True when all inputs are true"}],
      "SYMBOL": "CIRCLE",
      "SYMBOL_COLOR": "GRAY_1",
      "SYMBOL_TEXT": "&",
      "INPUTS": [{"name": "IN1", "type": "DIGITAL"}, {"name": "IN2", "type": "DIGITAL"}],
      "OUTPUTS": [{"name": "OUT1", "type": "DIGITAL"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "(IN1 AND IN2)"}],
      "MULTIEXPRESSION": "(OUT1 AND INx)"
    },
    {
      "KEY": "SELECT",
      "CLASS": "COMPONENTS_LOGIC",
      "NAME": [{"sv": "V\u00e4lj"}, {"en": "Select"}],
      "HINT": [{"sv": "Ing\u00e5ng 2 n\u00e4r ing\u00e5ng 1 \u00e4r sann, annars ing\u00e5ng 3"}, {"en": "Input 2 when input 1 is true, else input 3"}],
      "SYMBOL": "SQUARE",
      "SYMBOL_COLOR": "GRAY_1",
      "SYMBOL_TEXT": "?",
      "VAR": ["Sel"],
      "PRESTATEMENT": "IF (IN1) THEN\n\tSel <- IN2;\nELSE\n\tSel <- IN3;\nENDIF;\n",
      "INPUTS": [{"name": "IN1", "type": "DIGITAL"}, {"name": "IN2", "type": "NONE"}, {"name": "IN3", "type": "NONE"}],
      "OUTPUTS": [{"name": "OUT1", "type": "NONE"}],
      "EXPRESSIONS": [{"output": "OUT1", "expression": "Sel"}]
    }
  ]
}
