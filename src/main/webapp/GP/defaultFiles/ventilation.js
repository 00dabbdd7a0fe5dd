{
  "COMPONENTS": [
    {"Component": "TAB", "ID": "FUNCTIONS", "Name": "REG_FUNCTIONS", "COMPONENTS": [
      {"Component": "CHECKBOX", "Type": "DUCT", "ID": "SUPPLY_AIR", "Name": "REG_SUPPLY_AIR", "Selected": true,
       "symbol_ident": "SUPPLY_DUCT", "Symbolname": "REG_SUPPLY_AIR", "Col": 40, "Row": 100, "COMPONENTS": [
        {"Component": "CHECKBOX", "Type": "CHANNEL", "ID": "SUPPLY_AIR_TEMP", "Name": "REG_SUPPLY_AIR_TEMP", "Selected": true, "Enable": [["SUPPLY_AIR"]],
         "IDENTIFIER": "SupplyAirTemp", "symbol_ident": "TEMP_SENSOR", "Symbolname": "REG_SUPPLY_AIR_TEMP", "Format": "%.1f", "Col": 460, "Row": 133},
        {"Component": "CHECKBOX", "Type": "IMAGE", "ID": "SUPPLY_FAN", "Name": "REG_FAN", "Selected": true, "Enable": [["SUPPLY_AIR"]],
         "symbol_ident": "FAN", "Symbolname": "REG_FAN", "Col": 340, "Row": 133}
      ]},
      {"Component": "CHECKBOX", "Type": "IMAGE", "ID": "HEAT_RECOVERY", "Name": "REG_HEAT_RECOVERY", "Selected": false, "Enable": [["SUPPLY_AIR"]],
       "symbol_ident": "HEAT_RECOVERY", "Symbolname": "REG_HEAT_RECOVERY", "Col": 160, "Row": 133},
      {"Component": "PANEL", "ID": "OPERATION", "COMPONENTS": [
        {"Component": "LABEL", "ID": "OPERATION_LABEL", "Name": "REG_OPERATION"},
        {"Component": "RADIOBUTTON", "ID": "FAN_CONTINUOUS", "Name": "REG_CONTINUOUS", "Selected": true},
        {"Component": "RADIOBUTTON", "ID": "FAN_SCHEDULE", "Name": "REG_TIME_SCHEDULE", "Selected": false}
      ]}
    ]},
    {"Component": "TAB", "ID": "PARAMETERS", "Name": "REG_PARAMETERS", "COMPONENTS": [
      {"Component": "INPUT", "ID": "SUPPLY_AIR_SETPOINT", "Name": "REG_SUPPLY_AIR_SETPOINT", "Enable": [["SUPPLY_AIR"]],
       "Channel": "SUPPLY_PID.Setpoint", "Value": 18},
      {"Component": "INPUT", "ID": "SUPPLY_AIR_KP", "Name": "REG_GAIN", "Enable": [["SUPPLY_AIR"]], "Channel": "SUPPLY_PID.Kp", "Value": 1},
      {"Component": "INPUT", "ID": "SUPPLY_AIR_TI", "Name": "REG_INTEGRAL_TIME", "Enable": [["SUPPLY_AIR"]], "Channel": "SUPPLY_PID.Ti", "Value": 120}
    ]}
  ]
}
