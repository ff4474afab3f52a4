"""Example script for PythonExecuter: doubles the number "x" and outputs it as "result".

Follows the script contract: --input-parameters-file names a JSON object of inputs and
--output-parameters-file the file for the JSON object of outputs; the outputs are also written to
the --stdout-file (or printed), and errors to the --stderr-file (or standard error).
"""
import json
import sys

if "--help" in sys.argv:
    print("inputs:\n  --x=NUMBER  the number to double\n  --products-dir=DIR  set by the executer")
    print("outputs:\n  --result=NUMBER  twice x")
    sys.exit(0)

args = dict(a[2:].split("=", 1) for a in sys.argv[1:] if a.startswith("--") and "=" in a)
out = open(args["stdout-file"], "w") if "stdout-file" in args else sys.stdout
err = open(args["stderr-file"], "w") if "stderr-file" in args else sys.stderr
inputs = {"x": 1}
if "input-parameters-file" in args:
    with open(args["input-parameters-file"]) as f:
        inputs = json.load(f)
try:
    outputs = {"result": 2 * float(inputs["x"])}
except (KeyError, ValueError) as e:
    err.write("x must be a number: %s\n" % e)
    sys.exit(1)
if "output-parameters-file" in args:
    with open(args["output-parameters-file"], "w") as f:
        json.dump(outputs, f)
out.write(json.dumps(outputs) + "\n")
