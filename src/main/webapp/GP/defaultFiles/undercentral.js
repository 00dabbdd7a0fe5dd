{
  "COMPONENTS": [
    {"Component": "TAB", "ID": "FUNCTIONS", "Name": "REG_FUNCTIONS", "COMPONENTS": [
      {"Component": "CHECKBOX", "Type": "PIPE", "ID": "HEATING", "Name": "REG_HEATING", "Selected": true,
       "symbol_ident": "HEATING_CIRCUIT", "Symbolname": "REG_HEATING", "Col": 40, "Row": 60, "COMPONENTS": [
        {"Component": "CHECKBOX", "Type": "CHANNEL", "ID": "SUPPLY_TEMP", "Name": "REG_SUPPLY_TEMP", "Selected": true, "Enable": [["HEATING"]],
         "IDENTIFIER": "SupplyTemp", "symbol_ident": "TEMP_SENSOR", "Symbolname": "REG_SUPPLY_TEMP", "Format": "%.1f", "Col": 300, "Row": 83},
        {"Component": "CHECKBOX", "Type": "IMAGE", "ID": "HEATING_PUMP", "Name": "REG_PUMP", "Selected": true, "Enable": [["HEATING"]],
         "symbol_ident": "PUMP", "Symbolname": "REG_PUMP", "Col": 180, "Row": 83}
      ]},
      {"Component": "CHECKBOX", "Type": "PIPE", "ID": "HOT_WATER", "Name": "REG_HOT_WATER", "Selected": false,
       "symbol_ident": "HOT_WATER_CIRCUIT", "Symbolname": "REG_HOT_WATER", "Col": 40, "Row": 300, "COMPONENTS": [
        {"Component": "CHECKBOX", "Type": "CHANNEL", "ID": "HOT_WATER_TEMP", "Name": "REG_HOT_WATER_TEMP", "Selected": true, "Enable": [["HOT_WATER"]],
         "IDENTIFIER": "HotWaterTemp", "symbol_ident": "TEMP_SENSOR", "Symbolname": "REG_HOT_WATER_TEMP", "Format": "%.1f", "Col": 300, "Row": 323}
      ]},
      {"Component": "CHECKBOX", "ID": "TEMP_ALARM", "Name": "REG_TEMP_ALARM", "Selected": false, "Enable": [["HEATING", "SUPPLY_TEMP"], ["HOT_WATER", "HOT_WATER_TEMP"]]}
    ]},
    {"Component": "TAB", "ID": "PARAMETERS", "Name": "REG_PARAMETERS", "COMPONENTS": [
      {"Component": "LABEL", "ID": "PARAMETERS_INFO", "Name": "REG_PARAMETERS_INFO"},
      {"Component": "INPUT", "ID": "HEATING_SETPOINT", "Name": "REG_HEATING_SETPOINT", "Enable": [["HEATING"]],
       "Channel": "HEAT_PID.Setpoint", "Value": 55},
      {"Component": "INPUT", "ID": "HEATING_KP", "Name": "REG_GAIN", "Enable": [["HEATING"]], "Channel": "HEAT_PID.Kp", "Value": 1},
      {"Component": "INPUT", "ID": "HEATING_TI", "Name": "REG_INTEGRAL_TIME", "Enable": [["HEATING"]], "Channel": "HEAT_PID.Ti", "Value": 60},
      {"Component": "INPUT", "ID": "HOT_WATER_SETPOINT", "Name": "REG_HOT_WATER_SETPOINT", "Enable": [["HOT_WATER"]],
       "Channel": "SUBSTATION.HotWaterSetpoint", "Value": 55}
    ]}
  ]
}
